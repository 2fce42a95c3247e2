package com.cybevel.service;

import com.cybevel.responseVO.DiamondEveryDetailVo;
import com.cybevel.responseVO.DiamondSelectDetailVo;

/**
 * Same request flow as DiamondSelectHttpAsyncTask, yielding a DiamondEveryDetailVo for the
 * everything-else detail screen.
 */
public class DiamondEveryHttpAsyncTask extends DiamondSelectHttpAsyncTask {

	/**
	 * Only the value object's type changes; parsing and callbacks come from the parent.
	 */
	@Override
	protected DiamondSelectDetailVo newDetailVo() {
		return new DiamondEveryDetailVo();
	}
}
