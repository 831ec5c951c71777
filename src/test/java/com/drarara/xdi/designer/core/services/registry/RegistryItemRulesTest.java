/*
 * Checks the rules that single registry items apply on their own. It covers UDF expression choice
 * per product code and signature text, runtime-engine configurations falling back to constructor
 * values, action definition extensions reading from their base, parameter initializers grouped per
 * level, tool texts taken from translation files, and model-object URIs. Most tests only construct
 * items and read them back. The translation and URI tests first prepare the shared test host by
 * enabling cache resources, installing a bundle and adding an override, so those calls must come
 * before the items are read.
 */
package com.drarara.xdi.designer.core.services.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor.ActionDefinition;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor.ActionDefinitionExtension;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor.IconDescriptor;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor.ParameterDescriptor;
import com.drarara.xdi.designer.core.services.registry.ProcessToolDescriptor.ToolDefinition;
import com.drarara.xdi.designer.host.DesignerHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.emf.common.util.URI;
import org.junit.jupiter.api.Test;

class RegistryItemRulesTest {

	/**
	 * Definition node for the UDFs below; its query carries the file id "rules".
	 */
	private static final URI NODE = URI.createURI("file:/f.fmt#n1?fileId=rules?"); //$NON-NLS-1$

	@Test
	void udfGivesAnExpressionPerProductAndItsSignatures() {
		// Two implementations: one for "ORA" and one with a null product code, which the asserts
		// show acting as the default for every other product.
		UDF udf = new UDF("pad", "lib", "str", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				List.of(new UDFImplementation("o", "ORA", "ora()", "n1", ""), new UDFImplementation("d", null, "def()", "n1", "")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				List.of(new UDFParameter("s"), new UDFParameter("n")), NODE, List.of()); //$NON-NLS-1$ //$NON-NLS-2$
		// "ORA" gets its own implementation; "PG" and null have none of their own and fall back to
		// the null-product one.
		assertEquals("ora()", udf.getExpression("ORA")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("def()", udf.getExpression("PG")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("def()", udf.getExpression(null)); //$NON-NLS-1$
		// Codes are listed in implementation order, with the null product reported as "*".
		assertEquals(List.of("ORA", "*"), udf.getProductCodes()); //$NON-NLS-1$ //$NON-NLS-2$
		// The third constructor value and the name are joined by "::", followed by the parameter
		// names; the formatted form uses only the name, with "$" before each parameter.
		assertEquals("str::pad(s,n)", udf.getFunctionSignature()); //$NON-NLS-1$
		assertEquals("pad($s,$n)", udf.getFormatedSignature()); //$NON-NLS-1$
		// With two declared parameters, counts 0, 1 and 2 are accepted, while 3 and -1 are
		// refused.
		assertTrue(udf.supportParameterNumber(0) && udf.supportParameterNumber(1) && udf.supportParameterNumber(2));
		assertFalse(udf.supportParameterNumber(3) || udf.supportParameterNumber(-1));
		// The identification URI is built from name, third value and the parameter count as text,
		// here "2".
		assertEquals(UDF.createUDFIdentificationURI("pad", "str", "2"), udf.getURI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		// This UDF has no null-product implementation, so there is no fallback for other products.
		UDF oracleOnly = new UDF("pad", "lib", "str", "", List.of(new UDFImplementation("o", "ORA", "ora()", "n1", "")), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				List.of(), NODE, List.of());
		assertTrue(oracleOnly.supportProduct("ORA")); //$NON-NLS-1$
		assertFalse(oracleOnly.supportProduct("PG")); //$NON-NLS-1$
		// An unsupported product fails an Eclipse assertion instead of returning null.
		assertThrows(AssertionFailedException.class, () -> oracleOnly.getExpression("PG")); //$NON-NLS-1$
	}

	@Test
	void runtimeEngineConfigurationsFallBackToTheConstructorValues() {
		// Constructor values act as defaults; the second value ("dev") is the name shown by
		// toString.
		RuntimeEngine engine = new RuntimeEngine("f", "dev", "localhost", "42000", "d", "u", "p"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		// Configuration "prod" overrides host and user only; its null port and password leave the
		// defaults in place.
		engine.addConfiguration("prod", "prodhost", null, "pu", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// True here because "prod" is known, even though "test" is not; with no names at all the
		// answer is false.
		assertTrue(engine.supportConf("test", "prod")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(engine.supportConf());
		engine.setCurrentConf("prod"); //$NON-NLS-1$
		// Trace for "prod": host and user come from the configuration, port "42000" and password
		// "p" from the constructor.
		assertEquals(List.of("prodhost", "42000", "pu", "p"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				List.of(engine.getHost(), engine.getPort(), engine.getUser(), engine.getPassword()));
		assertEquals("dev (prodhost:42000)", engine.toString()); //$NON-NLS-1$
		// An unknown configuration name makes every getter return the constructor values again.
		engine.setCurrentConf("unknown"); //$NON-NLS-1$
		assertEquals(List.of("localhost", "u"), List.of(engine.getHost(), engine.getUser())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void actionDefinitionsAndTheirParameters() throws Exception {
		// An icon counts as raw only when it has bytes, so small is raw and large is not.
		IconDescriptor small = new IconDescriptor("s", new byte[] { 1 }); //$NON-NLS-1$
		IconDescriptor large = new IconDescriptor("l", null); //$NON-NLS-1$
		ActionDefinition base = new ActionDefinition("rules", "base", small, large, "com.x.Action", true, false, "Base", "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				true, 3, Boolean.TRUE, "Actions", "init"); //$NON-NLS-1$ //$NON-NLS-2$
		// The extension passes no icons, class name, flags or cycle number; the asserts below show
		// these read from base.
		ActionDefinitionExtension extension = new ActionDefinitionExtension("rules", "ext", null, null, "Ext", "", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"Actions", base, URI.createURI("file:/t.tech#ext"), "extInit"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The base's own icon objects are returned, not copies.
		assertSame(small, extension.getSmallIcon());
		assertSame(large, extension.getLargeIcon());
		assertTrue(small.isRaw() && !large.isRaw());
		assertEquals("com.x.Action", extension.getClassName()); //$NON-NLS-1$
		assertTrue(extension.isBindableAsSrc() && !extension.isBindableAsTrg() && extension.isHidden());
		assertEquals(Integer.valueOf(3), extension.getDefaultCycleNumber());
		// Initialization code and definition URI are the extension's own values, not the base's
		// "init".
		assertEquals("extInit", extension.getInitializationCode()); //$NON-NLS-1$
		assertEquals(URI.createURI("file:/t.tech#ext"), extension.getDefinitionMdNodeURI()); //$NON-NLS-1$
		assertTrue(extension.getDefaultSmallIconPath().endsWith("obj16/ActionCode.gif")); //$NON-NLS-1$

		ParameterDescriptor p1 = new ParameterDescriptor("p1", true, "", "", "P1", "string", null, false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		ParameterDescriptor p2 = new ParameterDescriptor("p2", true, "", "", "P2", "string", null, false, false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		// One initializer expression is stored per listed level: "$a" for both A and B.
		p1.addInitializer("$a", List.of("A", "B")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		p2.addInitializer("$b", List.of("B")); //$NON-NLS-1$ //$NON-NLS-2$
		// B already has "$b" on p2, so this call fails; C, listed before B, still gets "$c", as
		// the next assert shows.
		assertThrows(AssertionFailedException.class, () -> p2.addInitializer("$c", List.of("C", "B"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("$c", p2.getMdLinkInitializationXPathExpression4Lvl("C")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("$b", p2.getMdLinkInitializationXPathExpression4Lvl("B")); //$NON-NLS-1$ //$NON-NLS-2$
		// The base's parameter list is changed in place, which is what getParametersPerLevels
		// reads.
		base.getParameters().addAll(List.of(p1, p2));
		// Parameters are grouped by the levels of their initializers, in list order: A has p1, B
		// has p1 then p2, C has p2.
		assertEquals(Map.of("A", List.of(p1), "B", List.of(p1, p2), "C", List.of(p2)), base.getParametersPerLevels()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	void toolTextsComeFromTheEnvironmentModelTranslations() throws Exception {
		DesignerHost host = TestHost.get();
		// a bundle that provides an environment model and its translation file
		File bundle = new File("target/test-environment"); //$NON-NLS-1$
		new File(bundle, "META-INF").mkdirs(); //$NON-NLS-1$
		new File(bundle, "tools").mkdirs(); //$NON-NLS-1$
		// A minimal OSGi manifest makes the directory installable as bundle "test.environment".
		Files.writeString(new File(bundle, "META-INF/MANIFEST.MF").toPath(), //$NON-NLS-1$
				"Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: test.environment\nBundle-Version: 1.0.0\n"); //$NON-NLS-1$
		Files.writeString(new File(bundle, "tools/m.tech").toPath(), "<tech/>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// Keys exist for the tool's label, description and long description and for p1's label and
		// long description; there is no key for the category or for p1's description.
		Files.writeString(new File(bundle, "tools/m.properties").toPath(), String.join("\n", //$NON-NLS-1$ //$NON-NLS-2$
				"MyTool.label=Translated label", "MyTool.description=Translated description", //$NON-NLS-1$ //$NON-NLS-2$
				"MyTool.longDescription=Translated long description", "MyTool/p1.label=Translated p1", //$NON-NLS-1$ //$NON-NLS-2$
				"MyTool/p1.longDescription=Translated p1 long")); //$NON-NLS-1$
		// Checked by location, so a second run in the same framework does not install the bundle
		// again.
		if (host.getBundleContext().getBundle("reference:" + bundle.getAbsoluteFile().toURI()) == null) { //$NON-NLS-1$
			host.getBundleContext().installBundle("reference:" + bundle.getAbsoluteFile().toURI()); //$NON-NLS-1$
		}
		host.getInternalResources().addProvider("tools", "test.environment", "tools"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		URI environmentModel = URI.createPlatformPluginURI("com.indy.environment/tools/m.tech", true); //$NON-NLS-1$
		URI workspaceModel = URI.createFileURI(new File(host.getWorkspace(), "P/m.tech").getAbsolutePath()); //$NON-NLS-1$
		URI otherModel = URI.createFileURI(new File(host.getWorkspace(), "P/other.tech").getAbsolutePath()); //$NON-NLS-1$
		// Three cache ids: the environment model, a workspace copy of it, and an unrelated
		// workspace model.
		host.getCacheService().enableResources(Map.of("trEnv", environmentModel, "trWs", workspaceModel, "trOther", otherModel)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// The workspace m.tech overrides the environment model, which is why "trWs" gets the same
		// translated texts as "trEnv".
		host.getOverrideService().addOverride(workspaceModel, environmentModel);

		for (String modelId : List.of("trEnv", "trWs")) { //$NON-NLS-1$ //$NON-NLS-2$
			ToolDefinition tool = tool(modelId);
			assertEquals("Translated label", tool.getDisplayName(), modelId); //$NON-NLS-1$
			assertEquals("Translated description", tool.getDescription()); //$NON-NLS-1$
			assertEquals("Translated long description", tool.getLongDescription()); //$NON-NLS-1$
			// No category key exists, so the original category is kept even in translated tools.
			assertEquals("Original category", tool.getPaletteCategory()); //$NON-NLS-1$
			ParameterDescriptor p1 = tool.getParameters().get(0);
			// p1's description has no translation key, so only label and long description change.
			assertEquals(List.of("Translated p1", "Original p1 description", "Translated p1 long"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					List.of(p1.getDiplayName(), p1.getDescription(), p1.getLongDescription()));
		}
		// "trOther" has neither its own translations nor an override, so every text stays
		// original.
		ToolDefinition untranslated = tool("trOther"); //$NON-NLS-1$
		assertEquals(List.of("Original label", "Original description", "Original long description", "Original category"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				List.of(untranslated.getDisplayName(), untranslated.getDescription(), untranslated.getLongDescription(),
						untranslated.getPaletteCategory()));
		assertEquals("Original p1", untranslated.getParameters().get(0).getDiplayName()); //$NON-NLS-1$
	}

	/**
	 * Builds a fresh tool for the given cache id, carrying original texts and one parameter p1, so
	 * each model id is checked on its own objects.
	 */
	private static ToolDefinition tool(String modelId) {
		ToolDefinition tool = new ToolDefinition(modelId, "My Tool", null, null, "file:/p.proc", "Original label", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Original description", "Original long description", "Original category", URI.createURI("file:/t.tech#t")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		tool.getParameters().add(new ParameterDescriptor("p1", false, "Original p1 description", "Original p1 long", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"Original p1", "string", null, false, false)); //$NON-NLS-1$ //$NON-NLS-2$
		return tool;
	}

	@Test
	void modelObjectURIsAndItemClasses() throws Exception {
		DesignerHost host = TestHost.get();
		URI model = URI.createFileURI(new File(host.getWorkspace(), "P/t.tech").getAbsolutePath()); //$NON-NLS-1$
		host.getCacheService().enableResources(Map.of("refTech", model)); //$NON-NLS-1$
		// The "resource.tech" part is replaced by the file enabled as "refTech", and "$type=TABLE"
		// is dropped from the query, giving fragment "t1?fileId=refTech?".
		ReferencableObject table = new ReferencableObject(URI.createURI("resource.tech#t1?fileId=refTech$type=TABLE?"), "TABLE"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(model.appendFragment("t1?fileId=refTech?"), table.getModelObjectURI()); //$NON-NLS-1$
		// The staging URI has the form "stagingAreaDescriptor#<second value>?fileId=<first
		// value>?".
		assertEquals(URI.createURI("stagingAreaDescriptor#S1?fileId=F2?"), //$NON-NLS-1$
				new StagingAreaDescriptor("F2", "S1", "Stage", "STAGE").getStagingAreaModelURI()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		RegistrationDescriptor descriptor = new RegistrationDescriptor("f"); //$NON-NLS-1$
		descriptor.addItemClassName(UDF.class.getName());
		// A class that cannot be loaded raises ClassNotFoundException and, as the next assert
		// shows, is not added.
		assertThrows(ClassNotFoundException.class, () -> descriptor.addItemClassName("com.x.Missing")); //$NON-NLS-1$
		// Copied into a list so it can be compared with a one-element List.
		assertEquals(List.of(UDF.class), List.copyOf(descriptor.getRegistryItemsClass()));
	}
}
