/*
 * Hook that receives an AtomModule together with its ModuleManager.
 */
package com.solroren.sw.corelib.module;

public abstract class ModuleBootstrapper {
    public abstract void bootstrap(AtomModule module, ModuleManager manager);
}
