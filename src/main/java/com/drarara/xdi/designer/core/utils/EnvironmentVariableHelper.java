package com.drarara.xdi.designer.core.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.VariablesPlugin;

/**
 * Helper to resolve environment variables in string.
 */
public class EnvironmentVariableHelper {
	/**
	 * Variable resolution mode. The main drawback of <code>StringVariableManager</code>
	 * string substitution mechanism is that it uses specific syntax
	 * <code>&#36;{...}</code> which interfer with expression parsing.
	 */
	public enum Mode {
		/**
		 * Resolve model variables in the form <code>%{env:...}%</code>. This notation
		 * avoids any interference with <code>${..}</code> parameter variable
		 * substitution.
		 * <p>
		 * Exemple:
		 * <code>%{env:MY_VARIABLE_ENVIRONMENT}%/my/sub/dir/file.txt</code>
		 */
		MdModel(Pattern.compile("%(\\{env:([^\\{\\}%]+)\\})%")), //$NON-NLS-1$
		/**
		 * Resolve flow variables in the form <code>${...}</code>. Main drawaback of
		 * this notation is that it interfers with the expression language. For
		 * example, <code>concat(${VAR1},${VAR2})</code> is turned into
		 * <code>concat(val1,val2)</code>.
		 * <p>
		 * Exemple: <code>${MY_VARIABLE_ENVIRONMENT}/my/sub/dir/file.txt</code>
		 * <p>
		 * <b>Warning</b> the substitution mechanism looks for anything in the form
		 * <code>${....}</code> made of letters, digits, <code>_</code> and
		 * <code>-</code>; variables named <code>env:...</code> are not considered
		 */
		ProcModel(Pattern.compile("(\\$\\{([0-9a-zA-Z_\\-]+)\\})")); //$NON-NLS-1$

		/**
		 * Group 2 of each pattern captures the bare variable name.
		 */
		Pattern pattern;

		Mode(Pattern pattern) {
			this.pattern = pattern;
		}

	}

	/**
	 * Carries every missing name, and the message lists them joined by ", ".
	 */
	public static class MissingEnvironmentVariableException extends Exception {
		Collection<String> varName;

		public MissingEnvironmentVariableException(Collection<String> missingVariableNames) {
			super(String.format(Messages.EnvironmentVariableHelper_0,
					missingVariableNames.stream().collect(Collectors.joining(", "))));
			this.varName = missingVariableNames;
		}

		public Collection<String> getMissingVariableName() {
			return varName;
		}

	}

	/**
	 * A null text is returned unchanged. Each match is replaced by the value the variable manager
	 * gives for the bare name. For example, "%{env:HOME}%/x" is resolved as "${HOME}" followed by
	 * "/x".
	 */
	public static String resolveEnvironmentVariables(String text, Mode mode) throws MissingEnvironmentVariableException {
		if (text != null) {
			Set<String> missingEnvironmentVariables = new HashSet<String>();
			Matcher m = mode.pattern.matcher(text);
			int current = 0;

			StringBuffer buf = new StringBuffer();
			// Searching restarts at the end of the previous match, and the text between matches is
			// copied verbatim.
			while (m.find(current)) {
				buf.append(text.substring(current, m.start()));
				String varName = m.group(2);
				try {
					buf.append(VariablesPlugin.getDefault().getStringVariableManager()
							.performStringSubstitution("${" + varName + "}")); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (CoreException e) {
					// A name that cannot be resolved is recorded and the loop goes on, so all
					// missing names are reported in one exception.
					missingEnvironmentVariables.add(varName);
				}
				current = m.end();
			}

			// The trailing text is appended only when every variable resolved.
			if (!missingEnvironmentVariables.isEmpty()) {
				throw new MissingEnvironmentVariableException(missingEnvironmentVariables);
			} else if (current < text.length()) {
				buf.append(text.substring(current));
			}

			return buf.toString();
		}
		return text;

	}
}
