package com.xiaobai.protocol;

/**
 * Stand-in for the outside marker interface com.xiaobai.protocol.NotConfusedField (not served by
 * any registry). It has no members: types implementing it are kept unrenamed by the obfuscator.
 */
public interface NotConfusedField {
}
