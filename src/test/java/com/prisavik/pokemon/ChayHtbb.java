package com.prisavik.pokemon;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric giữ mọi lớp javax.* ngoài hộp cát của nó; lớp javax.microedition của game thì phải
 * nạp trong hộp cát, cùng các lớp Android mà nó gọi.
 */
public class ChayHtbb extends RobolectricTestRunner {
    public ChayHtbb(Class<?> c) throws InitializationError { super(c); }

    /**
     * Both steps are needed. javax.microedition classes are left uninstrumented, but shouldAcquire
     * is widened so the sandbox loader still loads them itself.
     */
    @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod m) {
        InstrumentationConfiguration.Builder b = new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(m));
        b.doNotInstrumentPackage("javax.microedition.");
        return new InstrumentationConfiguration(b.classNameTranslations, b.interceptedMethods, b.instrumentedPackages,
                b.instrumentedClasses, b.classesToNotAcquire, b.packagesToNotAcquire, b.classesToNotInstrument,
                b.packagesToNotInstrument, b.classesToNotInstrumentRegex) {
            // Without this, the parent's javax.* rule would load these classes outside the
            // sandbox, away from the Android classes they call.
            @Override public boolean shouldAcquire(String name) {
                return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
            }
        };
    }
}
