package ixbevik.lib.simple;

/**
 * Run state of the current level; Msi stops acting the stage while Paused.
 */
public enum MsiStatus {
    NotStarted, InGame, Paused, FinishedSuccess, FinishedFailure
}
