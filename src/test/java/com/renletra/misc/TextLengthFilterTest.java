/*
 * Opens a real board activity from a host activity, then sets limits on its reply box with
 * updateFilter and feeds it appends and a paste. The tests check the text that survives and the
 * toast shown when input is refused. Faces are counted apart from ordinary text.
 */
package com.renletra.misc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;

import app.res.IdRes;

import com.renletra.widget.CCEditText;
import com.selvetra.gameboard.GBEntryActivity;
import com.telvelor.m3a5.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** The limits of the board's reply box (CCEditText's TextLengthFilter). */
@RunWith(RobolectricTestRunner.class)
public class TextLengthFilterTest {
    /**
     * A face token: the second test counts two of these against one limit, and the four letters
     * after them against another.
     */
    private static final String FACE = "@!#1&01#!@";

    private CCEditText edit;

    @Before
    public void openBoard() throws Exception {
        // The static isOther is forced to false before the board opens. The board is then built
        // from the intent the host started through OpenDYGameBoard.
        Field fullScreenOnly = GBEntryActivity.class.getDeclaredField("isOther");
        fullScreenOnly.setAccessible(true);
        fullScreenOnly.set(null, false);
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        GBEntryActivity.OpenDYGameBoard("http://127.0.0.1/board.html");
        Activity board = Robolectric.buildActivity(GBEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        edit = board.findViewById(IdRes.edit_msg);
    }

    @Test
    public void textPastTheGbkByteLimitIsCutWithAToast() {
        // Under (50, 10) only the first five of the seven characters are kept. The second append
        // shows that a box already at its limit refuses even a single letter.
        edit.updateFilter(50, 10);
        edit.append("一二三四五六七");
        assertEquals("一二三四五", edit.getText().toString());
        assertEquals("文字数量超过上限", ShadowToast.getTextOfLatestToast());

        edit.append("a");
        assertEquals("一二三四五", edit.getText().toString());
    }

    @Test
    public void facesPastTheLimitAreRefusedButDoNotCountAsText() {
        // With (2, 4) two faces and the four letters "abcd" are all admitted.
        edit.updateFilter(2, 4);
        edit.append(FACE);
        edit.append(FACE);
        edit.append("abcd");
        assertEquals(FACE + FACE + "abcd", edit.getText().toString());
        // The third face is refused and the text stays as it was, which shows that faces have
        // their own limit.
        edit.append(FACE);
        assertEquals(FACE + FACE + "abcd", edit.getText().toString());
        assertEquals("表情数量超过上限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pastingOverASelectionNearTheLimitDoesNotCountTheReplacedText() {
        edit.updateFilter(50, 10);
        edit.append("一二三四五");
        // Selecting the last two of the five characters makes the paste a replacement. The two
        // replaced characters are not counted, so five characters still fit.
        edit.setSelection(3, 5);
        edit.getContext().getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText(null, "六七"));
        edit.onTextContextMenuItem(android.R.id.paste);
        assertEquals("一二三六七", edit.getText().toString());
    }
}
