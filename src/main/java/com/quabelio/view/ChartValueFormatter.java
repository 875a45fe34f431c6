/*
 * Formats chart value strings by dividing the parsed number by 10000 and printing at most four
 * decimal places.
 */
package com.quabelio.view;

import java.text.DecimalFormat;

import org.xclcharts.common.IFormatterTextCallBack;

class ChartValueFormatter implements IFormatterTextCallBack {

    final ChartLineView chart;

    ChartValueFormatter(ChartLineView chartlineview) {
        chart = chartlineview;
    }

    public String textFormatter(String s) {
        // For example, "123456" gives "12.3456" and "50000" gives "5". Non-numeric text throws
        // NumberFormatException.
        return new DecimalFormat("#.####").format(Double.parseDouble(s) / 10000D);
    }
}
