/*
 * Tests two dialogs. HideChannelDialog lists ChannelEntry rows in a RecyclerView and marks a
 * hidden row as selected and struck through. A click flips the mark, shows a toast and saves the
 * change through ChannelDao, so a second dialog built on the same entries starts from that state.
 * SelfBuildHelpDialog shows the local web address, with only the address in bold.
 */
package com.brivelia.player.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.almefen.baidu.VoiceControlClient;
import com.brivelia.SoManager.SoManagerUtil;
import com.brivelia.live.db.ChannelDao;
import com.brivelia.live.db.ChannelEntry;
import com.xw.app.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class DialogsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private ArrayList<ChannelEntry> entries() {
        ArrayList<ChannelEntry> list = new ArrayList<>();
        // Ids run 1 to 3, so the third row has id 3, the channel saved at the start of the first
        // test.
        String[] names = {"央视", "卫视", "体育"};
        for (int i = 0; i < names.length; i++) {
            ChannelEntry entry = new ChannelEntry();
            entry.id = i + 1;
            entry.name = names[i];
            list.add(entry);
        }
        return list;
    }

    private TextView row(HideChannelDialog dialog, int position) {
        // Idling lets the RecyclerView lay out its rows. A row not yet bound has no view holder,
        // and the lookup below would then fail on null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = dialog.findViewById(R.id.hide_c_list);
        return (TextView) list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean struck(TextView row) {
        // A row counts as hidden only when its selection and its strike flag agree.
        return row.isSelected() && (row.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void hideChannelDialogTogglesAndSavesHiddenRows() {
        // Saves channel 3 with a true flag, which the test expects to make row 2 start out struck.
        new ChannelDao(activity).saveChannel(3, "体育", true, 0);
        HideChannelDialog dialog = new HideChannelDialog(activity, entries());
        final boolean[] hidden = new boolean[1];
        dialog.setOnHideListener(() -> hidden[0] = true);
        dialog.show();
        assertEquals("央视", row(dialog, 0).getText().toString());
        assertFalse(struck(row(dialog, 0)));
        assertTrue(struck(row(dialog, 2)));

        row(dialog, 0).performClick();
        assertTrue(struck(row(dialog, 0)));
        assertEquals("已隐藏该频道分类", toastText());
        dialog.dismiss();

        HideChannelDialog again = new HideChannelDialog(activity, entries());
        again.show();
        assertTrue(struck(row(again, 0)));
        row(again, 0).performClick();
        assertFalse(struck(row(again, 0)));
        assertEquals("已恢复该频道分类", toastText());
        // Row 0 was hidden and then restored, so only channel 3 remains hidden.
        assertEquals(1, new ChannelDao(activity).queryHiddenChannels().size());

        // The listener is set only on the first dialog. Hiding the second leaves the flag false,
        // and hiding the first, even after its dismiss, sets it.
        again.hide();
        assertFalse(hidden[0]);
        dialog.hide();
        assertTrue(hidden[0]);
    }

    @Test
    public void selfBuildHelpShowsTheBoldAddress() {
        SelfBuildHelpDialog dialog = new SelfBuildHelpDialog(activity);
        dialog.show();
        TextView tip = dialog.findViewById(R.id.self_b_h_2);
        // Built from the same sources the dialog reads: the local IP, and the port from the
        // vst.port system property, which is 8080 when unset.
        String url = "http://" + VoiceControlClient.getLocalIp() + ":" + SoManagerUtil.getVstPort();
        assertEquals("电脑端输入IP地址: " + url, tip.getText().toString());
        Spanned text = (Spanned) tip.getText();
        // The first style span must be bold and cover exactly the address, not the label before
        // it.
        StyleSpan bold = text.getSpans(0, text.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        assertEquals(url, text.subSequence(text.getSpanStart(bold), text.getSpanEnd(bold)).toString());
    }
}
