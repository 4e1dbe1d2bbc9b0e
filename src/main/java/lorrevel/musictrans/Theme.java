/*
 * Global mutable styling values: a font name, font sizes, spacing and border sizes, and a color
 * list. The defaults here hold until main overwrites some of them per OS: Windows and Linux change
 * sizes, Mac only the font name. Read them after startup.
 */
package lorrevel.musictrans;

public final class Theme {
	public static String fontName = "Ubuntu-R.ttf";
	/**
	 * The array reference is final, but its elements can still be reassigned.
	 */
	public static final String[] colors = {"#FF0238A0","#FF084098","#FF024882","#FF08508C","#FF025886","#FF086080","#FF056878","#FF057072","#FF05786C","#FF058066","#FF058860","#FF059058",
		"#FF059852","#FF05A050","#FF05A84D","#FF05B04C","#FF05B846","#FF05BA44","#FF05BD42","#FF05C040","#FF05C838","#FF05CA36","#FF05CD34","#FF05D032", "#FFF05003"}; 
			
	public static int headerHeight = 56;
	
	public static int captionFontSize = 13;
	
	public static int bigFontSize = 18;
	public static int smallFontSize = 14;
	public static int bodyFontSize = 12;
	public static int buttonHeight = 40;

	public static int gap = 4;
	public static int padding = 16;
	public static int windowWidth = 400;
	public static int labelFontSize = 14;
	public static int textFontSize = 12;
	public static int hintFontSize = 12;
	public static int radius = 8;

	public static int borderWidth = 4;
	public static int spacing = 4;
	public static int strokeWidth = 6;
}
