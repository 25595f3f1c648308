package ixbevik.newton;

/**
 * How an attached object follows what carries it.
 */
public enum NeAttachableType{
	StaticSlave, FullMovement, AboveHead
}
