/**
 * Holds the game's static settings and data tables: screen and grid sizes in pixels, key action
 * codes, record store names, menu labels, bottom bar layouts, help and stage hint texts, map,
 * person and stage coordinates, and popup text. Every field is public static, so any class can
 * read it and the non-final ones can be reassigned at run time. textWidth, textHeight and
 * difficultyFiles are final and fixed when the class initialises. gridWidth and gridHeight are not
 * final but are also computed only once, from cellSize, at that time. Board.newPuzzle uses
 * difficultyFiles to find its puzzle resources.
 */
public final class GameConfig {

	/**
	 * textWidth and textHeight are derived from these sizes.
	 */
	public static int screenWidth = 178;

	public static int screenHeight = 208;

	public static int leftIconX = 88;

	public static int digitRowY = 104;

	public static int defaultFrameDelay = 100;

	/**
	 * menuLabels[8] holds four "- Empty -" labels, one per slot at this value; changing
	 * saveSlotCount does not resize that row.
	 */
	public static int saveSlotCount = 4;

	/**
	 * With saveSlotCount 4, worldCount is 6 and stagesPerWorld is 5.
	 */
	public static int worldCount = saveSlotCount + 2;

	/**
	 * Computed once at class initialisation, giving 5 here. stagePositions has worldCount rows of
	 * stagesPerWorld pairs, 6 by 5, and reassigning either count later neither resizes that table
	 * nor updates the other count.
	 */
	public static int stagesPerWorld = worldCount - 1;

	/**
	 * The select (left soft key or OK) and back (right soft key) key actions.
	 */
	public static int actionSelect = 1;

	/**
	 * These equal the codes GameView.getGameAction returns for soft keys 1 and 2.
	 */
	public static int actionBack = 2;

	/**
	 * 178 - 8 = 170, fixed when the class initialises; reassigning screenWidth afterwards leaves
	 * it unchanged.
	 */
	public static final int textWidth = screenWidth - 8;

	/**
	 * 208 - 36 - 25 = 147. Like textWidth, it is fixed from the starting screenHeight.
	 */
	public static final int textHeight = screenHeight - 36 - 25;

	/**
	 * Each file holds 100 puzzles. Board.newPuzzle picks the file with puzzleId / 100 and accepts
	 * ids up to length * 100 - 1, which is 299 here. Adding a file extends that range.
	 */
	public static final String[] difficultyFiles = new String[] {
			"easy.set",
			"medium.set",
			"hard.set" };

	public static int gridX = 7;

	public static int gridY = 17;

	/**
	 * Nine cells of 18 give 162 for gridWidth and gridHeight; added to gridX 7 and gridY 17 that
	 * reaches 169 and 179, within screenWidth 178 and screenHeight 208.
	 */
	public static int cellSize = 18;

	/**
	 * Computed once from cellSize at class initialisation, so reassigning cellSize later leaves
	 * both sizes stale.
	 */
	public static int gridWidth = cellSize * 9;

	public static int gridHeight = cellSize * 9;

	public static int valueOffsetX = 6;

	public static int valueOffsetY = 6;

	/**
	 * Record store names. ResourceLoader.saveRecord keeps a single record per store, so data saved
	 * under one name overwrites whatever was saved there before.
	 */
	public static String settingsName = "os";

	public static String progressName = "qs";

	public static String saveStoreName = "gs";

	/**
	 * Each row is one menu's item labels. Row 2 lists the difficulties in the same order as
	 * difficultyFiles, and row 6 lists the help topics in the same order as helpTexts.
	 */
	public static String[][] menuLabels = new String[][] {
			{
					"Quest",
					"Free",
					"Options",
					"Help",
					"About",
					"Exit" },
			{
					"Play",
					"Select",
					"Restore" },
			{
					"Easy",
					"Medium",
					"Hard" },
			{
					"Assist",
					"Store",
					"Options",
					"Help",
					"Quit" },
			{
					"Sound",
					"Mark wrong",
					"Mark lines",
					"Auto verify" },
			{
					"Automark",
					"Hint",
					"Verify",
					"Give up" },
			{
					"Objective",
					"Controls",
					"Modes",
					"Techniques" },
			{
					"Store",
					"Restore" },
			{
					"- Empty -",
					"- Empty -",
					"- Empty -",
					"- Empty -" },
			{ "New Quest" },
			{
					"Continue",
					"New Quest" } };

	/**
	 * Bottom bar slots: left and right button image (0 ok, 1 back), -1 hiding a side; 0 is no bar.
	 */
	public static byte[][] bottomBarSlots = new byte[][] {
			{
					-1,
					-1 },
			{
					0,
					-1 },
			{
					0,
					1 },
			{
					-1,
					1 } };

	/**
	 * Five texts: the first four follow the topic order of menuLabels[6], and the last is the
	 * about text. A "\n" starts a new line and "\n\n" leaves a blank one.
	 */
	public static String[] helpTexts = new String[] {
			"Love Sudoku objective is to fill the empty squares with the numbers 1 through to 9."
					+ "Filling in the squares, you must also meet the following requirements:\n\n"
					+ "a)Only a single occurance of a number between 1 to 9 may occur across any row.\n\n"
					+ "b)Same for any column.\n\n"
					+ "c)Same for the groups of 3x3 blocks.\n\n"
					+ "When all the squares have been filled and the all above conditions satisfied the puzzle is complete.",
			"Arrow keys : Navigation.\n"
					+ "OK key : toggle between Entry and Mark mode.\n"
					+ "Star key : Hides pencil marks.\n"
					+ "Left Softkey : Undo.\n"
					+ "0 : clear a box\n"
					+ "1 - 9 : Fill the box. This depends on the mode.\n"
					+ "Right Softkey : Access pause menu.\n",
			"Love Sudoku has two gaming modes. These are selectable from the main menu as \"Quest\" and \"Free\"\n\n"
					+ "QUEST MODE:\n\n"
					+ "Embark on a journey of LOVE. " + "Overcome the mounting difficulties of the mysterious Sudoku puzzle boards and "
					+ "gain an appreciation of Love Life.\n\n" + "FREE MODE:\n\n" + "Play varying grades of boards for pure enjoyment.",
			"Game Tips\n" + "Pencil marks are your friend. Either use the automarking feature from the assist menu "
					+ "or manually enter them in mark mode. "
					+ "We use pencil marks keep track of potential candidates of a square. When there is only one candidate then "
					+ "we can safely fill that square in. We can determine possible candidates by looking at existing numbers "
					+ "of that square's row, column and block numbers.\n" + "A Candidate reducing tips:\n"
					+ "a)Look for pairs in a particular row, column or 3x3 block. If you have a pair say 5 and 6. "
					+ "Then all other squares with candidates containing 5 and 6 from that particular row, column "
					+ "or 3x3 block.",
			"Love Sudoku\n" + "by\n" + "Maplewood Studios\n" + "Version 1.0.0" };

	/**
	 * Six x,y pairs, one per world at worldCount 6. Each coordinate is written as a base value
	 * with a small adjustment, so the first entry, 88 - 5 and 136 + 5, is the point 83, 141.
	 */
	public static int[][] mapPositions = new int[][] {
			{
					88 - 5,
					136 + 5 },
			{
					110,
					134 - 5 },
			{
					129 - 5,
					110 - 5 },
			{
					83 - 5,
					107 - 5 },
			{
					38 - 5,
					86 - 5 },
			{
					126 - 5,
					56 - 5 } };

	/**
	 * Also six x,y pairs, one for each entry in mapPositions.
	 */
	public static int[][] personPositions = new int[][] {
			{
					75 - 7,
					160 - 5 },
			{
					118 - 5,
					137 - 5 },
			{
					107 - 5,
					89 - 5 },
			{
					74 - 7,
					111 - 5 },
			{
					38 - 9,
					82 - 5 },
			{
					119 - 5,
					44 - 5 } };

	/**
	 * Indexed by world, then stage, then x and y: six worlds of five points each, matching
	 * worldCount and stagesPerWorld at their starting values. An entry such as 91 + 5 evaluates to
	 * 96.
	 */
	public static int[][][] stagePositions = new int[][][] {
			{
					{
							28,
							84 },
					{
							46,
							136 },
					{
							91 + 5,
							77 },
					{
							28,
							28 },
					{
							66 + 5,
							123 } },
			{
					{
							81,
							28 },
					{
							28,
							76 },
					{
							28,
							28 },
					{
							61 + 5,
							141 },
					{
							84 + 5,
							50 } },
			{
					{
							31 + 5,
							37 },
					{
							39,
							47 + 5 },
					{
							47,
							139 },
					{
							74,
							28 },
					{
							64 + 5,
							111 } },
			{
					{
							28,
							100 },
					{
							28,
							143 + 5 },
					{
							99,
							131 },
					{
							44,
							28 },
					{
							59,
							138 } },
			{
					{
							54 + 5,
							127 },
					{
							28,
							42 },
					{
							28,
							111 },
					{
							61,
							121 },
					{
							39,
							141 + 5 } },
			{
					{
							28,
							77 },
					{
							74,
							40 },
					{
							25 + 5,
							121 },
					{
							62,
							111 },
					{
							116 + 5,
							28 } } };

	/**
	 * 108 lines that read as 36 three-line verses, each string holding one line of text.
	 */
	public static String[] stageHintText = new String[] {
			"LOVE Journey will",
			"begin but never ends",
			"your Love continues",
			"LOVE puzzles",
			"are like meandering roads",
			"twists and turns arise",
			"Those who are focused",
			"the LOVE God",
			"will reward greatly",
			"Do not hurry thoughts",
			"LOVE reward",
			"will never come quick",
			"Let LOVE lead you",
			"and the path will not be lost",
			"never straying far",
			"With uncertainty",
			"LOVE will always prevail",
			"confusion ceases",
			"Problems mystify",
			"while simplicity creates",
			"illumination",
			"Focus on LOVE",
			"looking only straight ahead",
			"distractions will leave",
			"Mysteries unveil",
			"a simple LOVE",
			"that binds all problem",
			"Selecting the way",
			"only becomes easier",
			"when LOVE guides you",
			"The LOVE simplicity",
			"will spur your understanding",
			"new heights to attain",
			"LOVE Thinking",
			"corrects misunderstanding",
			"grants LOVE",
			"Your realization",
			"will determine the ending",
			"yet journeys persist",
			"Faithful practices",
			"ensure a swift completion",
			"to new challanges",
			"Thoughts weaken a minds",
			"logic will always prevail",
			"from this do not stray",
			"To those with patience",
			"enlightened moments will come",
			"LOVE found",
			"One realization",
			"can many LOVE solve",
			"seek only for this",
			"An Effortless work",
			"will not reward your labor",
			"LOVE bears fruit",
			"Opening your LOVE",
			"will bring about solutions",
			"the Answer is there",
			"Progression attained",
			"Your LOVE will follow",
			"Clarity granted",
			"Wine may seduce you",
			"but answers are sweeter than",
			"liquid consumed",
			"Money brings problems",
			"while LOVE brings solutions",
			"follow the answers",
			"Wisdom stimulates",
			"more than a cup of coffe",
			"steaming LOVE",
			"Just like a golf game",
			"furthest hit call does not win",
			"close to the pin does",
			"Beauty beckons you",
			"but the LOVE wisdom creates",
			"lovely symmetry",
			"Abstractions confound",
			"yet solutions within reach",
			"Your thought simplified",
			"LOVE Dharma",
			"your journey nearly ending",
			"completion is close",
			"Your lessons learned",
			"we have little left to teach",
			"LOVE purity",
			"Enter the LOVE",
			"clarity descends to you",
			"your release is nigh",
			"So many questions",
			"the puzzler within you",
			"may finally rest",
			"Answers beautiful",
			"When questions asked are right",
			"Some paths will ring false",
			"Efforts not wasted",
			"stemming from understanding",
			"nothing from something",
			"Nothing from something",
			"A few barriers remain",
			"try again clearly",
			"Incorrect steps made ",
			"endings lead to beginnings",
			"journeys restarted",
			"Removing symbols",
			"Reexamine your question",
			"and ask it again",
			"So close yet so far",
			"so elusive to attain",
			"your path continues" };

	/**
	 * Four popups, each row holding its lines in order. Rows differ in length, from one line to
	 * three.
	 */
	public static String[][] popupLines = new String[][] {
			{
					"UNABLE",
					"TO",
					"UNDO" },
			{ "UNDO" },
			{
					"PENCIL",
					"MARKS",
					"HIDDEN" },
			{
					"PENCIL",
					"MARKS",
					"VISIBLE" } };
}
