/*
 * Base for delete steps; it fixes the reported action type to DELETE and leaves execute to
 * subclasses.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;

abstract class AbstractDelete extends OperationStep
{
    @Override
    public ActionType getResultType()
    {
        return ActionType.DELETE;
    }
}
