/*
 * Lists the remix operations a task can carry. BRemixerLoader picks the geometry for each value,
 * and for values it has no branch for it adds no images.
 */
package ixbevik.brik;

public enum BRemixType {
    HalfWidth,
    HalfHeight,
    Pixelate,
    PixelateAllBut,
    TurnType,
    MirrorH,
    MirrorHBad,
    MirrorV,
    MirrorVReversed,
    LoadTopHalf,
    LoadBottomHalf,
    LoadLeftSide,
    LoadRightSide,
    JustLoad,
    Move,

    RemoveAll,
    RemoveRotated,
    RemoveSmall,
    RemoveBig,
    RemoveBelow,
    RemoveAbove,
    RemoveLeft,
    RemoveRight,
    TopRotateRight,
    TopRotateLeft,

    GridA,
    GridB,
    Scale

}
