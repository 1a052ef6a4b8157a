/*
 * Base for rename steps; it fixes the reported action type to RENAME and leaves execute to
 * subclasses.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;

abstract class AbstractRename extends OperationStep
{
    @Override
    public ActionType getResultType()
    {
        return ActionType.RENAME;
    }
}
