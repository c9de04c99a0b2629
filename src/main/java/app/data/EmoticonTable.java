package app.data;

import java.util.Arrays;

/**
 * The emoticons: one per face the string resources name (face01 to face130; 115 and 119 to 121
 * are not among them). The frames are in the emotion.zip asset, entry "id_n" for frame n. Each
 * emoticon has one frame here, shown for 3 ticks of 33 ms.
 */
public class EmoticonTable {
    private static final int LAST_FACE = 130;
    private static final int[] MISSING_FACES = {115, 119, 120, 121};

    /** Ids, as the zip entries begin. */
    public static String[] ids;
    /** Labels, written into the text as "[title]". */
    public static String[] titles;
    /** Per emoticon: how many ticks each frame shows. */
    public static int[][] orders;
    /** Per emoticon: the frame shown when it stands still. */
    public static int[] order;

    static {
        // 130 faces minus the 4 missing ones: 126 entries.
        int count = LAST_FACE - MISSING_FACES.length;
        ids = new String[count];
        titles = new String[count];
        orders = new int[count][];
        order = new int[count];
        int i = 0;
        for (int face = 1; face <= LAST_FACE; face++) {
            // binarySearch needs MISSING_FACES sorted ascending.
            if (Arrays.binarySearch(MISSING_FACES, face) >= 0) {
                continue;
            }
            // Pads to two digits: face 5 gives "05"; 100 and up stay three digits, as in "130".
            ids[i] = String.format("%02d", face);
            titles[i] = "face" + ids[i];
            // A single frame shown for 3 ticks.
            orders[i] = new int[]{3};
            order[i] = 0;
            i++;
        }
    }
}
