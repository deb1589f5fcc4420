/*
 * A Robolectric runner for the app's tests. It starts from the default class-loader configuration
 * for each test method and excludes the org.apache.http package from acquisition. Those classes
 * then load from the normal class path rather than inside the sandbox.
 */
package de.melvafen.Asthmahelfer;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Keeps the real httpclient's org.apache.http out of Robolectric's sandbox, so https works. */
public class AppTestRunner extends RobolectricTestRunner {

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http").build();
	}
}
