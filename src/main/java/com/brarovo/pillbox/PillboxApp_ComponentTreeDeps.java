/*
 * Holds no fields or methods; only its type exists for reference.
 */
package com.brarovo.pillbox;

public final class PillboxApp_ComponentTreeDeps {
}
