/*
 * Holds no members; it only carries the warning suppression annotation.
 */
package net.evnedex.idesk;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IdeskApplication_ComponentTreeDeps {
}
