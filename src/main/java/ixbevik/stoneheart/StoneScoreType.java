package ixbevik.stoneheart;

/**
 * The kind of removal or change a StoneRemoveOrder makes. Also the key of its sound.
 */
public enum StoneScoreType
{
	Single, SingleAcorn, SinglePinatedCoin,
	Horizontal, Vertical, Runed, Pinated, SuperPinated,
	LineH, LineV, LineHColor, LineVColor, LineHFull, LineVFull, LineHBlue, LineVBlue, LineHPink, LineVPink,
	ApplyColor, ApplyColorToPinata,
	NineSquare, Square, Cross, RuneShaped, RuneShapedColor, RuneShapedDouble,
	ShuffleSquare3x3, ShuffleSquare5x5, FrogAttack, SpikeShaped, RandomPinatas, Screen,
	ColorBomb, ColorBombHorizontal, ColorBombVertical, ColorBombRune, CrystalBomb;
}
