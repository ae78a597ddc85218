package unnamed;

public final class Theme {
	public static ThemeColors getInstance() {
		return ThemeColors.getInstance();
	}
}
