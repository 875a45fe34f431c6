// Stand-in for the XCL-Charts library: IFormatterTextCallBack, the text of an axis label from its value.
package org.xclcharts.common;

public interface IFormatterTextCallBack {
    String textFormatter(String value);
}
