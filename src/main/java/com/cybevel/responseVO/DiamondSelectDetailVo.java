package com.cybevel.responseVO;

/**
 * Details of an Elm Stone Select diamond: the common diamond fields plus the link that verifies
 * its lab report.
 */
public class DiamondSelectDetailVo extends DiamondDetailVo {
    /**
     * Null until the setter runs; the setter stores its argument as given, null included.
     */
    public String verify_lab_report_link;

    public void setVerify_lab_report_link(String _verify_lab_report_link) {
        this.verify_lab_report_link = _verify_lab_report_link;
    }
}
