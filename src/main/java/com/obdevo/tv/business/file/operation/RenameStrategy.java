/*
 * A rename operation that accepts a step list only when checkOperations matches it against the
 * RENAME action, and then makes the first step the current one.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

class RenameStrategy extends FileOperationBase {
	@Override
	public boolean prepare(OperationStep[] ops) {
		if (checkOperations(ops, new ActionType[]{ActionType.RENAME})) {
			currentOperation = ops[0];
			return true;
		}
		return false;
	}
	
	@Override
	public OpType getOperationType() {
		return OpType.RENAME;
	}
}
