/*
 * Builds Robolectric's usual instrumentation configuration but leaves the stubserver package and
 * SharedStubServer out of the sandboxes, so they load through the ordinary class loader and their
 * static server is one for all test classes.
 */
package net.lordarel.testing;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the stub server shared by every test class (see SharedStubServer).
 */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("stubserver.")
				.doNotAcquireClass(SharedStubServer.class.getName())
				.build();
	}
}
