/*
 * Robolectric tests for PolicyDialogWebView that show it inside a fresh FragmentActivity with a
 * "url" argument and check the dialog's size, its text, how it handles an outside touch and how
 * its close image works. Each test goes through show(), which replaces the shared activity field
 * and idles the main looper so the fragment transaction has finished before any assertion. text()
 * then reads the dialog's text view.
 */
package com.normenia.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.davinder.gbisschool.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PolicyDialogWebViewTest {

    /**
     * These suffixes are checked with endsWith, so each test covers the end of the text as well as
     * its heading.
     */
    private static final String TERMS_END = "shall be entertained by the Payment Service Provider(s).";
    private static final String PRIVACY_END = "shall be governed by the laws of India.";

    /**
     * Set again by every show() call, so theCloseImage test can query the fragment manager that
     * hosted the dialog.
     */
    private FragmentActivity activity;

    /** Shows the dialog the way a host activity does. */
    private PolicyDialogWebView show(String url) {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PolicyDialogWebView fragment = new PolicyDialogWebView();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        fragment.show(activity.getSupportFragmentManager(), "policy");
        // Without this idle, the queued show transaction would not have run yet and getDialog()
        // could return null.
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static String text(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.Policy_wevView)).getText().toString();
    }

    @Test
    public void urlOneShowsTheTermsFullWidthAndATouchOutsideKeepsThemOpen() {
        Dialog dialog = show("1").getDialog();
        assertTrue(dialog.isShowing());
        WindowManager.LayoutParams size = dialog.getWindow().getAttributes();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, size.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, size.height);
        String text = text(dialog);
        assertTrue(text.startsWith("Terms & Conditons\n\n\n\nLAST REVISION: 07-02-2018"));
        assertTrue(text.endsWith(TERMS_END));

        // ACTION_OUTSIDE at 0,0 simulates a tap outside the window, and the idle lets any dismiss
        // it triggers run before the check.
        dialog.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anyOtherUrlShowsThePrivacyPolicyAndOnlyAnExactOneShowsTheTerms() {
        // " 1" has a leading space and still gets the privacy text, which shows "1" is matched
        // exactly and not trimmed.
        for (String url : new String[] {"0", " 1"}) {
            String text = text(show(url).getDialog());
            assertTrue(url, text.startsWith("Privacy Policy\n\n\n\nThis Privacy Policy applies"));
            assertTrue(url, text.endsWith(PRIVACY_END));
        }
    }

    @Test
    public void theCloseImageDismissesTheDialogAndRemovesTheFragment() {
        Dialog dialog = show("1").getDialog();
        dialog.findViewById(R.id.cancel_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // A null lookup under "policy" shows the close image removed the fragment as well as
        // hiding the dialog.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("policy"));
    }
}
