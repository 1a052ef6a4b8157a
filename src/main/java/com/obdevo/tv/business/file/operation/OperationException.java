/*
 * Checked exception carrying an ErrorCode, which FileOperationBase's batch loop copies into the
 * task status; the no-argument constructor leaves errorType null.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ErrorCode;

@SuppressWarnings("serial")
class OperationException extends Exception
{
    /**
     * 错误类型，见 ErrorCode 说明
     */
    public ErrorCode errorType;

    public OperationException()
    {

    }

    public OperationException(ErrorCode type)
    {

        errorType = type;
    }

    public OperationException(String message, ErrorCode type)
    {
        super(message);
        errorType = type;

    }

}
