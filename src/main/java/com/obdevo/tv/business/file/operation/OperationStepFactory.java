/*
 * Chooses the OperationStep for an action from where the source and destination live: SD paths get
 * the Sd classes and any other path type gets the SMB-based ones. An action outside the four
 * handled cases throws UnsupportedOperationException.
 */
package com.obdevo.tv.business.file.operation;

import com.obdevo.tv.business.category.PathTypes.PathType;
import com.obdevo.tv.business.file.operation.FileOperationEnums.ActionType;

/**
 * <p>生成各类操作的工厂类，根据操作类型及源、目标路径类型返回对应的操作</p>
 */
public class OperationStepFactory
{
    public static OperationStep create(ActionType action, PathType srcType, PathType dstType)
    {
        OperationStep instance = null;
        switch (action)
        {
            case DELETE:
            {
                instance = srcType == PathType.SD ? new SdDelete() : new DeleteFile();
            }
            break;
            case COPY:
            {
                // For COPY the destination type picks the family and the source type the
                // direction; for example, a non-SD source with an SD target gives LanToSdCopy.
                if (dstType == PathType.SD)
                {
                    instance = srcType == PathType.SD ? new SdCopy() : new LanToSdCopy();
                }
                else
                {
                    instance = srcType == PathType.SD ? new SdToLanCopy() : new CopyFile();
                }
            }

            break;

            case RENAME:
            {
                instance = srcType == PathType.SD ? new SdRename() : new RenameFile();
            }
            break;
            case ZIP:
            {
                // ZIP yields ZipExtract for every source type; dstType is ignored here and for
                // DELETE and RENAME.
                instance = srcType == PathType.SD ? new ZipExtract() : new ZipExtract();
            }
            break;
            default:
                throw new UnsupportedOperationException();
        }
        return instance;
    }
}
