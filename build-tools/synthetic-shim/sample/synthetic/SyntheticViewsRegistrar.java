package sample.synthetic;

import org.jetbrains.kotlin.android.synthetic.AndroidComponentRegistrar;
import org.jetbrains.kotlin.android.synthetic.AndroidConfigurationKeys;
import org.jetbrains.kotlin.com.intellij.mock.MockProject;
import org.jetbrains.kotlin.compiler.plugin.ComponentRegistrar;
import org.jetbrains.kotlin.config.CompilerConfiguration;

/**
 * Registers only the kotlinx.android.synthetic view extensions of the stock
 * kotlin-android-extensions 1.9.22 compiler plugin, without its
 * unconditional "no longer supported" error (AndroidComponentRegistrar
 * calls reportRemovedError() first thing since Kotlin 1.8).
 * Built against kotlin-compiler-embeddable (shaded com.intellij).
 */
public class SyntheticViewsRegistrar implements ComponentRegistrar {
    @Override
    public void registerProjectComponents(MockProject project, CompilerConfiguration configuration) {
        String experimental = configuration.get(AndroidConfigurationKeys.INSTANCE.getEXPERIMENTAL());
        AndroidComponentRegistrar.Companion.registerViewExtensions(configuration, "true".equals(experimental), project);
    }

    @Override
    public boolean getSupportsK2() {
        return false;
    }
}
