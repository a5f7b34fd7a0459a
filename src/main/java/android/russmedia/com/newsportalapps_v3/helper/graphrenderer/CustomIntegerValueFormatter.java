/*
 * Formats chart axis values through one shared DecimalFormat and appends a unit suffix, serving
 * both as an X-axis formatter for string labels and as a Y-axis formatter for float values.
 * setmFormat and setUnit change the output of every later call, on both axes at once.
 */
package android.russmedia.com.newsportalapps_v3.helper.graphrenderer;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.XAxisValueFormatter;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.text.DecimalFormat;

public class CustomIntegerValueFormatter implements  XAxisValueFormatter, YAxisValueFormatter {

    private DecimalFormat mFormat;

    private String unit ="";

    public CustomIntegerValueFormatter() {
        // The pattern keeps at most two fraction digits and drops trailing zeros, so 3.50 prints
        // as 3.5 before the unit is added.
        mFormat = new DecimalFormat("###,###,#0.##");
    }

    @Override
    public String getXValue(String original, int index, ViewPortHandler viewPortHandler) {
        // original must parse as an int, or Integer.valueOf throws NumberFormatException; the
        // whole number is printed with no fraction digits.
        return mFormat.format(Integer.valueOf(original))  + unit ;
    }

    /**
     * Set custom formatter DecimalFormat
     * @param mFormat
     */
    public void setmFormat(DecimalFormat mFormat) {
        this.mFormat = mFormat;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }


    @Override
    public String getFormattedValue(float value, YAxis yAxis) {
        return mFormat.format(value) + unit;
    }
}
