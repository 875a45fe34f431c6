// Stand-in for the XCL-Charts library: XEnum, the chart option constants the app sets.
package org.xclcharts.renderer;

/**
 * Each enum lacks most XCL-Charts constants.
 */
public class XEnum {
    public enum DotStyle { HIDE }
    public enum LabelBoxStyle { TEXT }
    public enum VerticalAlign { BOTTOM }
    public enum LabelLineFeed { NORMAL }
    public enum LineStyle { SOLID }
    public enum AxisLocation { LEFT, BOTTOM }
    public enum PanMode { HORIZONTAL }
}
