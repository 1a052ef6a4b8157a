/*
 * Maps each operation type to a new operation object; a type without a case, or a null type,
 * fails.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.OpType;

public class OperationFactory {
	/**
	 * 
	 * @param opType 操作类型
	 * @throws UnsupportedOperationException 不支持的操作类型
	 */
	public static FileOperationBase createOperation(OpType opType) {
		FileOperationBase operation;
		// Each call returns a fresh instance, so operations share no state across calls; for
		// example ZIP yields a new ZipOperation.
		switch (opType) {
		case COPY:
			operation = new CopyAction();
	        break;
		case CUT:
			operation = new CutAction();
			break;
		case DELETE:
			operation = new DeleteAction();
			break;
		case RENAME:
			operation = new RenameStrategy();
			break;
		case ZIP:
			operation = new ZipOperation();
			break;
		default:
			throw new UnsupportedOperationException();
		}
		return operation;
	}
}
