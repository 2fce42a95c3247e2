package com.cybevel.responseVO;

/**
 * Details of an everything-else diamond; the service gives the same fields as for a select one.
 */
public class DiamondEveryDetailVo extends DiamondSelectDetailVo {
}
