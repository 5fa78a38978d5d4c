/*
 * Lets the user edit the integer parameters of one chart indicator, chosen by a position index,
 * with up to six NumberPickers, and saves every indicator's parameters to setting.ini in the app
 * data directory. The live values are the int arrays QLMobile.defaultColumnsA through K.
 * getPeriods maps a position to one of these arrays, show loads it into the pickers, and Save
 * writes the picker values back into that same array in place, rewrites the file and notifies the
 * listener. The first dialog constructed in the process reads the file once and copies each stored
 * line into those arrays. Reset only refills the pickers with built-in defaults, except at
 * position 2, which also replaces QLMobile.defaultColumnsC immediately.
 */
package obnonia.qlmobile.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import obnonia.qlmobile.app.QLMobile;
import obnonia.qlmobile.tablet.yinhe.hk.R;

/**
 * Registers itself as the change listener of every picker, so any edit enables the Set and Reset
 * buttons again.
 */
public class KlineSettingDialog implements NumberPicker.OnPickerChangeListener
{
    /**
     * This field is static, so the constructor reads the file only for the first instance in the
     * process. Later instances use whatever values the QLMobile arrays already hold.
     */
    private static boolean initialized = false;

    /**
     * Label sets use the same position index as getLabels: 0 has six labels, 1 and 2 have four
     * each, and 3 to 10 have between one and three. The length of each array decides how many
     * picker rows show.
     */
    private static final String[] fullMaLabels = { "平均线1", "平均线2", "平均线3", "平均线4", "平均线5", "平均线6" };
    private static final String[] maLabels = { "平均线1", "平均线2", "平均线3", "平均线4" };
    private static final String[] maLabels4b = { "平均线1", "平均线2", "平均线3", "平均线4" };
    private static final String[] macdLabels = { "MACD_FAST", "MACD_SLOW", "MACD-DIF" };
    private static final String[] kdjLabels = { "N", "M1", "M2" };
    private static final String[] rsiLabels = { "RSI-1", "RSI-2" };
    private static final String[] biasLabels = { "N", "M" };
    private static final String[] cciLabels = { "N" };
    private static final String[] bollLabels = { "BOLL" };
    private static final String[] asiLabels = { "ASI" };
    private static final String[] wrLabels = { "WR", "WR" };
    private static final String[] openInterestLabels = { "持仓量", "持仓量" };
    /**
     * Title prefixes by position. A position at or beyond these 11 entries gets no prefix, and
     * saveSettings writes exactly one file line per entry.
     */
    private static final String[] indicatorNames = { "均线 ", "VOL ", "AMT ", "MACD ", "KDJ ", "RSI ", "BIAS ", "CCI ",
            "BOLL ", "ASI", "WR" };

    /**
     * Built-in defaults used by Reset. loadDefaults passes these arrays to the pickers, and
     * restoreDefaults makes the fields below refer to these same arrays rather than to copies.
     */
    public static final int[] defaultMaPeriods6 = { 5, 10, 20, 60, 120, 250 };
    public static final int[] defaultMaPeriods4 = { 5, 10, 20, 60 };
    public static final int[] defaultMaPeriods4b = { 5, 10, 20, 60 };
    public static final int[] defaultMacdPeriods = { 12, 26, 9 };
    public static final int[] defaultKdjPeriods = { 9, 3, 3 };
    public static final int[] defaultRsiPeriods = { 6, 12 };
    public static final int[] defaultBiasPeriods = { 6, 6 };
    public static final int[] defaultCciPeriod = { 14 };
    public static final int[] defaultBollPeriod = { 20 };
    public static final int[] defaultAsiPeriod = { 6 };
    public static final int[] defaultWrPeriods = { 10, 6 };
    public static final int[] emptyPeriods = new int[0];

    public static int[] maPeriods6 = { 5, 10, 20, 60, 120, 250 };
    public static int[] maPeriods4 = { 5, 10, 20, 60 };
    public static int[] macdPeriods = { 12, 26, 9 };
    public static int[] kdjPeriods = { 9, 3, 3 };
    public static int[] rsiPeriods = { 6, 12 };
    public static int[] biasPeriods = { 6, 6 };
    public static int[] cciPeriod = { 14 };
    public static int[] bollPeriod = { 20 };
    public static int[] asiPeriod = { 6 };
    public static int[] wrPeriods = { 10, 6 };
    public static int[] emptyPeriodsCurrent = new int[0];

    public static int[] maPeriods4b = { 5, 10, 20, 60 };

    private Context context;
    private String dataDirPath;
    private String title = "参数设置";

    private LayoutInflater inflater;
    private View contentView;
    private TextView[] valueViews;

    private NumberPicker[] pickers;
    private LinearLayout[] layouts;

    private Button resetButton, setButton, cancelButton;
    private AlertDialog dialog;

    /**
     * Modes for setButtonEnabled: modeSetting and modeCancel both gray out Set, while modeReset
     * grays out Reset.
     */
    private final int modeSetting = 0, modeReset = 1, modeCancel = 2;

    public OnSettingsSavedListener saveListener;

    public KlineSettingDialog(Context context)
    {
        this.context = context;
        // The parent of getFilesDir is the application's data directory; setting.ini is read from
        // and written to it directly.
        dataDirPath = this.context.getFilesDir().getParent() + "/";

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The content view is inflated once and reused as the view of each AlertDialog that show
        // builds.
        contentView = inflater.inflate(R.layout.kline_dialog_setting, null);
        initViews();
        if (!initialized)
        {
            loadSettings();
            initialized = true;
        }
    }

    private void initViews()
    {
        // Index i of layouts, valueViews and pickers belongs to the same row; showPickers and
        // setPickerValues depend on this shared index.
        LinearLayout[] layouts = new LinearLayout[6];
        layouts[0] = (LinearLayout) contentView.findViewById(R.id.pickerlayout1);
        layouts[1] = (LinearLayout) contentView.findViewById(R.id.pickerlayout2);
        layouts[2] = (LinearLayout) contentView.findViewById(R.id.pickerlayout3);
        layouts[3] = (LinearLayout) contentView.findViewById(R.id.pickerlayout4);
        layouts[4] = (LinearLayout) contentView.findViewById(R.id.pickerlayout5);
        layouts[5] = (LinearLayout) contentView.findViewById(R.id.pickerlayout6);

        TextView[] views = new TextView[6];
        views[0] = (TextView) contentView.findViewById(R.id.text1);
        views[1] = (TextView) contentView.findViewById(R.id.text2);
        views[2] = (TextView) contentView.findViewById(R.id.text3);
        views[3] = (TextView) contentView.findViewById(R.id.text4);
        views[4] = (TextView) contentView.findViewById(R.id.text5);
        views[5] = (TextView) contentView.findViewById(R.id.text6);

        NumberPicker[] pickers = new NumberPicker[6];
        pickers[0] = (NumberPicker) contentView.findViewById(R.id.numpicker1);
        pickers[1] = (NumberPicker) contentView.findViewById(R.id.numpicker2);
        pickers[2] = (NumberPicker) contentView.findViewById(R.id.numpicker3);
        pickers[3] = (NumberPicker) contentView.findViewById(R.id.numpicker4);
        pickers[4] = (NumberPicker) contentView.findViewById(R.id.numpicker5);
        pickers[5] = (NumberPicker) contentView.findViewById(R.id.numpicker6);
        for (int i = 0; i < pickers.length; i++)
        {
            pickers[i].onChangeListener = this;
        }

        this.layouts = layouts;
        this.valueViews = views;
        this.pickers = pickers;

        setButton = (Button) contentView.findViewById(R.id.bset);
        resetButton = (Button) contentView.findViewById(R.id.breset);
        cancelButton = (Button) contentView.findViewById(R.id.bcancel);
    }

    /**
     * Makes the first labels.length rows visible and loads values into them. values needs at least
     * as many entries as labels, and labels may have at most six, or an
     * ArrayIndexOutOfBoundsException follows. Rows past that count are not hidden here.
     */
    private void showPickers(String[] labels, int[] values)
    {
        int len = labels.length;
        for (int i = 0; i < len; i++)
        {
            layouts[i].setVisibility(View.VISIBLE);
            valueViews[i].setText(labels[i]);
            pickers[i].setCurrent(values[i]);
        }
    }

    /**
     * Changes only the pickers, as many as values has entries; the empty array used for position
     * 11 changes nothing.
     */
    private void setPickerValues(int[] values)
    {
        int len = values.length;
        for (int i = 0; i < len; i++)
        {
            pickers[i].setCurrent(values[i]);
        }
    }

    /**
     * Returns null for any position outside 0–10, which makes show skip filling the pickers.
     */
    private String[] getLabels(int i)
    {
        String[] labels = null;
        switch (i)
        {
        case 0:
            labels = fullMaLabels;
            break;
        case 1:
            labels = maLabels;
            break;
        case 2:
            labels = maLabels4b;
            break;
        case 3:
            labels = macdLabels;
            break;
        case 4:
            labels = kdjLabels;
            break;
        case 5:
            labels = rsiLabels;
            break;
        case 6:
            labels = biasLabels;
            break;
        case 7:
            labels = cciLabels;
            break;
        case 8:
            labels = bollLabels;
            break;
        case 9:
            labels = asiLabels;
            break;
        case 10:
            labels = wrLabels;
            break;
        }
        return labels;
    }

    /**
     * Changes only what the pickers display; the live array for the position stays as it is until
     * Save copies the pickers back through readPickers.
     */
    public void loadDefaults(int pos)
    {
        switch (pos)
        {
        case 0:
            setPickerValues(defaultMaPeriods6);
            break;
        case 1:
            setPickerValues(defaultMaPeriods4);
            break;
        case 2:
            // Position 2 also replaces QLMobile.defaultColumnsC with a fresh copy of its defaults
            // right away, so that reset holds even if the dialog is then cancelled. The clone
            // keeps later edits from altering defaultMaPeriods4b.
            QLMobile.defaultColumnsC = defaultMaPeriods4b.clone();
            setPickerValues(defaultMaPeriods4b);
            break;
        case 3:
            setPickerValues(defaultMacdPeriods);
            break;
        case 4:
            setPickerValues(defaultKdjPeriods);
            break;
        case 5:
            setPickerValues(defaultRsiPeriods);
            break;
        case 6:
            setPickerValues(defaultBiasPeriods);
            break;
        case 7:
            setPickerValues(defaultCciPeriod);
            break;
        case 8:
            setPickerValues(defaultBollPeriod);
            break;
        case 9:
            setPickerValues(defaultAsiPeriod);
            break;
        case 10:
            setPickerValues(defaultWrPeriods);
            break;
        case 11:
            setPickerValues(emptyPeriods);
            break;
        }
    }

    /**
     * Returns the live QLMobile array itself, not a copy, so readPickers and applyStoredSettings
     * change the values seen by every other reader of that field. Returns null for positions
     * outside 0–10.
     */
    private int[] getPeriods(int i)
    {
        int[] values = null;
        switch (i)
        {
        case 0:
            values = QLMobile.defaultColumnsA;
            break;
        case 1:
            values = QLMobile.defaultColumnsB;
            break;
        case 2:
            values = QLMobile.defaultColumnsC;
            break;
        case 3:
            values = QLMobile.defaultColumnsD;
            break;
        case 4:
            values = QLMobile.defaultColumnsE;
            break;
        case 5:
            values = QLMobile.defaultColumnsF;
            break;
        case 6:
            values = QLMobile.defaultColumnsG;
            break;
        case 7:
            values = QLMobile.defaultColumnsH;
            break;
        case 8:
            values = QLMobile.defaultColumnsI;
            break;
        case 9:
            values = QLMobile.defaultColumnsJ;
            break;
        case 10:
            values = QLMobile.defaultColumnsK;
            break;
        }
        return values;
    }

    /**
     * On each call, binds the three buttons to this position, grays out Set until a picker
     * changes, and opens a new AlertDialog around the shared content view.
     */
    public void show(int pos)
    {
        title = pos < indicatorNames.length ? new StringBuilder(indicatorNames[pos]).append(title).toString() : title;
        setButton.setOnClickListener(new SaveClickListener(pos));
        resetButton.setOnClickListener(new ResetClickListener(pos));
        cancelButton.setOnClickListener(new CancelClickListener());
        setButtonEnabled(modeCancel);

        String[] labels = getLabels(pos);
        int[] values = getPeriods(pos);

        // For position 11, or when the QLMobile array is null, the pickers keep their previous
        // values and the dialog still opens.
        if (labels != null && values != null)
        {
            showPickers(labels, values);
            setButtonEnabled(modeCancel);
            contentView.refreshDrawableState();
        }

        dialog = new AlertDialog.Builder(context).setTitle(title).setIcon(R.drawable.settings).setView(contentView)
                .create();
        dialog.show();
    }

    /**
     * Copies picker i into entry i of the live array for the position, for as many entries as the
     * array holds. For example, at position 3, if QLMobile.defaultColumnsD has three entries and
     * the pickers show 12, 26 and 9, those three values overwrite it in place.
     */
    private void readPickers(int period)
    {
        int[] values = getPeriods(period);
        int len = values.length;
        for (int i = 0; i < len; i++)
        {
            values[i] = pickers[i].getCurrent();
        }
    }

    /**
     * Builds the tail of one file line, with each value preceded by a space: {12, 26, 9} gives "
     * 12 26 9", and an empty array gives an empty string.
     */
    private String formatPeriods(int i)
    {
        String s = new String();
        int[] values = getPeriods(i);
        for (int j = 0; j < values.length; j++)
        {
            s = new StringBuilder(s).append(' ').append(values[j]).toString();
        }
        return s;
    }

    /**
     * Save runs in this order: copy the pickers into the live array, rewrite the file, gray out
     * Set, call the listener, dismiss. The listener must be set through
     * setOnSettingsSavedListener, because it is called without a null check.
     */
    class SaveClickListener implements View.OnClickListener
    {
        private int period = 0;

        public SaveClickListener(int period)
        {
            this.period = period;
        }

        @Override
        public void onClick(View v)
        {
            readPickers(period);
            saveSettings(period);
            setButtonEnabled(modeSetting);
            saveListener.onSaveClick();
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Reset fills the pickers with defaults and grays out Reset until the next picker change;
     * nothing is written to the file.
     */
    class ResetClickListener implements View.OnClickListener
    {
        private int period = 0;

        public ResetClickListener(int period)
        {
            this.period = period;
        }

        @Override
        public void onClick(View v)
        {
            loadDefaults(period);
            setButtonEnabled(modeReset);
        }
    }

    /**
     * Closes without reading the pickers, so this session's edits are dropped, except a position-2
     * Reset, which has already replaced QLMobile.defaultColumnsC.
     */
    class CancelClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Rewrites setting.ini from scratch with one line for each indicator 0–10, taken from the live
     * arrays, whichever position was edited; FileWriter truncates the old content. For example,
     * position 3 holding {12, 26, 9} is written as "3 12 26 9". An IOException is caught and only
     * its stack trace is printed.
     */
    private void saveSettings(int period)
    {
        File file = new File(dataDirPath, "setting.ini");
        try
        {
            if (!file.exists()) file.createNewFile();
            BufferedWriter bw = new BufferedWriter(new FileWriter(file));
            for (int i = 0; i < indicatorNames.length; i++)
            {
                bw.write(new StringBuilder(Integer.toString(i)).append(formatPeriods(i)).toString());
                bw.newLine();
            }
            bw.flush();
            bw.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    // Each line holds the indicator index followed by its periods, separated by spaces.
    private void applyStoredSettings(String[] argvs)
    {
        // Parses every token as an int. A non-numeric token throws NumberFormatException, which is
        // not an IOException and so is not caught by loadSettings.
        int len = argvs.length;
        int[] argvs_int = new int[len];
        for (int i = 0; i < len; i++)
        {
            argvs_int[i] = Integer.valueOf(argvs[i]);
        }
        // Token 0 selects the target array, and the remaining tokens fill it from index 0. For
        // example, "3 12 26 9" copies 12, 26 and 9 into QLMobile.defaultColumnsD. Exactly the
        // target's length is copied, so too few stored numbers throw IndexOutOfBoundsException and
        // extra numbers are ignored. An index above 10 changes nothing.
        switch (argvs_int[0])
        {
        case 0:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsA, 0, QLMobile.defaultColumnsA.length);
            break;
        case 1:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsB, 0, QLMobile.defaultColumnsB.length);
            break;
        case 2:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsC, 0, QLMobile.defaultColumnsC.length);
            break;
        case 3:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsD, 0, QLMobile.defaultColumnsD.length);
            break;
        case 4:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsE, 0, QLMobile.defaultColumnsE.length);
            break;
        case 5:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsF, 0, QLMobile.defaultColumnsF.length);
            break;
        case 6:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsG, 0, QLMobile.defaultColumnsG.length);
            break;
        case 7:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsH, 0, QLMobile.defaultColumnsH.length);
            break;
        case 8:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsI, 0, QLMobile.defaultColumnsI.length);
            break;
        case 9:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsJ, 0, QLMobile.defaultColumnsJ.length);
            break;
        case 10:
            System.arraycopy(argvs_int, 1, QLMobile.defaultColumnsK, 0, QLMobile.defaultColumnsK.length);
            break;
        }
    }

    /**
     * Reads setting.ini line by line and passes each non-empty line, split on single spaces, to
     * applyStoredSettings.
     */
    public void loadSettings()
    {
        File file = new File(dataDirPath, "setting.ini");
        // File.length returns 0 both for an empty file and for a missing one, so a first run takes
        // the defaults branch.
        if (file.length() == 0)
        {
            restoreDefaults();
        }
        else
        {
            try
            {
                BufferedReader br = new BufferedReader(new FileReader(file));
                while (true)
                {
                    String line = br.readLine();
                    if (line == null) break;
                    if (line.length() > 0)
                    {
                        applyStoredSettings(line.split(" "));
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Points this class's static fields at the default arrays; the QLMobile arrays that getPeriods
     * returns are not touched.
     */
    private void restoreDefaults()
    {
        maPeriods6 = defaultMaPeriods6;
        maPeriods4 = defaultMaPeriods4;
        maPeriods4b = defaultMaPeriods4b;
        macdPeriods = defaultMacdPeriods;
        kdjPeriods = defaultKdjPeriods;
        rsiPeriods = defaultRsiPeriods;
        biasPeriods = defaultBiasPeriods;
        cciPeriod = defaultCciPeriod;
        bollPeriod = defaultBollPeriod;
        asiPeriod = defaultAsiPeriod;
        wrPeriods = defaultWrPeriods;
        emptyPeriodsCurrent = emptyPeriods;
    }

    /**
     * Any picker change makes Set and Reset clickable and black again; the checks skip a button
     * that is already enabled.
     */
    @Override
    public void onPickerChanged()
    {
        if (!setButton.isClickable())
        {
            setButton.setClickable(true);
            setButton.setTextColor(Color.BLACK);
        }
        if (!resetButton.isClickable())
        {
            resetButton.setClickable(true);
            resetButton.setTextColor(Color.BLACK);
        }
    }

    /**
     * Disables a button by making it unclickable and gray; within this class, only onPickerChanged
     * makes it clickable again.
     */
    private void setButtonEnabled(int mode)
    {
        switch (mode)
        {
        case modeSetting:
            setButton.setClickable(false);
            setButton.setTextColor(Color.GRAY);
            break;
        case modeReset:
            resetButton.setClickable(false);
            resetButton.setTextColor(Color.GRAY);
            break;
        case modeCancel:
            setButton.setClickable(false);
            setButton.setTextColor(Color.GRAY);
            break;
        }
    }

    public void setOnSettingsSavedListener(OnSettingsSavedListener listener)
    {
        saveListener = listener;
    }

    /**
     * Called after Save has updated the live array and the file, just before the dialog is
     * dismissed.
     */
    public interface OnSettingsSavedListener
    {
        public void onSaveClick();
    }
}
