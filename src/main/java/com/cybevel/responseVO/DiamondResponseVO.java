/*
 * Holds a boolean status, the products array and an int count that is stored apart from the
 * array's length.
 */
package com.cybevel.responseVO;

import com.cybevel.service.vo.ResponseVO;

public class DiamondResponseVO extends ResponseVO {

    public boolean status;
    public DiamondResponseBody[] products;
    public int count;
}
