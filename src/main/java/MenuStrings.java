//菜单选项
public final class MenuStrings {
	/**
	 * Menu labels at indices 0 to 2; only the sound label ends in " : ".
	 */
	public static final String[] menuStrings =
	{
		"继续游戏",
		"声音 : ",
		"回主菜单",
	};


}
