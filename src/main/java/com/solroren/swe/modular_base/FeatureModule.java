/*
 * Finds feature modules registered for java.util.ServiceLoader and looks them up by name or by
 * tags. Every lookup goes through getAll, which creates a new ServiceLoader and collects the
 * instances it yields, so modules are loaded again on each call.
 */
package com.solroren.swe.modular_base;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.ServiceLoader;

public interface FeatureModule {

    String getName();

    String[] getTags();

    <T> T get(String key);

    static List<FeatureModule> getAll() {
        List<FeatureModule> modules = new ArrayList<>();
        ServiceLoader<FeatureModule> loader = ServiceLoader.load(FeatureModule.class);
        for (FeatureModule module : loader) {
            modules.add(module);
        }
        loader.reload();
        return modules;
    }

    /**
     * Throws IllegalArgumentException rather than returning null when no module matches; a null
     * name matches only a module whose name is null.
     */
    static FeatureModule getByName(String name) {
        for (FeatureModule module : getAll()) {
            if (Objects.equals(name, module.getName())) return module;
        }
        throw new IllegalArgumentException("Module with name " + name + " not found.");
    }

    /**
     * A module matches when its tags include every requested tag, so a call with no tags returns
     * every module.
     */
    static List<FeatureModule> getByTags(String... tags) {
        List<FeatureModule> modules = new ArrayList<>();
        for (FeatureModule module : getAll()) {
            if (Arrays.asList(module.getTags()).containsAll(Arrays.asList(tags))) {
                modules.add(module);
            }
        }
        return modules;
    }

}
