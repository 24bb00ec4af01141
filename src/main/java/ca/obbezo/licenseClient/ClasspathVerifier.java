package ca.obbezo.licenseClient;

/**
 * Checks that a class is the one another class's own class loader sees, so both come from the
 * same class path.
 */
final class ClasspathVerifier {

	private ClasspathVerifier() {
	}

	/**
	 * @throws SecurityException if the class loader of anchor does not see checked itself
	 */
	static void verify(Class<?> anchor, Class<?> checked) {
		Class<?> seen;
		try {
			seen = Class.forName(checked.getName(), false, anchor.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new SecurityException(checked.getName() + " is not on the class path of " + anchor.getName(), e);
		}
		if (seen != checked) {
			throw new SecurityException(checked.getName() + " was not loaded from the class path of " + anchor.getName());
		}
	}
}
