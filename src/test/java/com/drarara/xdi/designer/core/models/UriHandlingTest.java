/*
 * Checks how model URIs are rewritten and mapped. The internal converter normalizes environment
 * plugin URIs to their providing plugin, and file-id fragments to the file's current location. A
 * URI handler saves platform resources into a build folder. URIUtils derives diagram, build and
 * reference files from a model URI, and lists build files with or without a disk check. The tests
 * register file ids with the host's cache service through enableResources. Rewritten URIs and
 * diagram names are looked up in that shared state.
 */
package com.drarara.xdi.designer.core.models;

import static com.drarara.xdi.designer.core.models.TestModels.element;
import static com.drarara.xdi.designer.core.models.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.TestHost;
import com.drarara.xdi.designer.core.services.XDIModelURIResolver;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;
import com.drarara.xdi.designer.core.utils.URIUtils;
import com.drarara.xdi.designer.host.DesignerHost;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Path;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.URIConverter;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

class UriHandlingTest {

	private static URI resource(String path) {
		// Builds a platform:/resource URI with its path encoded, so /P/a b.map has its space
		// encoded.
		return URI.createPlatformResourceURI(path, true);
	}

	@Test
	void environmentModelsNormalizeToTheirProvidingBundleAndFileIdsToTheirLocation() throws Exception {
		DesignerHost host = TestHost.get();
		// Declares that ecore is provided by the model folder of the EMF Ecore plugin. An
		// environment-bundle URI whose first folder is ecore is then redirected there.
		host.getInternalResources().addProvider("ecore", "org.eclipse.emf.ecore", "model"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		URI environmentModel = URI.createPlatformPluginURI("com.indy.environment/ecore/Ecore.ecore", true); //$NON-NLS-1$
		InternalResourceURIConverter converter = new InternalResourceURIConverter();
		assertEquals(URI.createPlatformPluginURI("org.eclipse.emf.ecore/model/Ecore.ecore", true), //$NON-NLS-1$
				converter.normalize(environmentModel));
		ResourceSet resourceSet = new ResourceSetImpl();
		// With the converter on the resource set, loading goes through the normalized URI, so the
		// environment model resolves to the real Ecore package.
		resourceSet.setURIConverter(converter);
		assertEquals("ecore", ((EPackage) resourceSet.getResource(environmentModel, true).getContents().get(0)).getName()); //$NON-NLS-1$

		// File id moved1 is mapped to /new/m.xmd. A URI that points elsewhere but carries that
		// file id in its fragment is rewritten to the new location, and its fragment is kept.
		host.getCacheService().enableResources(Map.of("moved1", URI.createFileURI("/new/m.xmd"))); //$NON-NLS-1$ //$NON-NLS-2$
		URI old = URI.createURI("file:/old/m.xmd#e1?fileId=moved1?"); //$NON-NLS-1$
		assertEquals(URI.createURI("file:/new/m.xmd#e1?fileId=moved1?"), converter.normalize(old)); //$NON-NLS-1$
		// The false constructor argument turns the file-id rewriting off, so the URI comes back
		// unchanged.
		assertEquals(old, new InternalResourceURIConverter(false).normalize(old));
	}

	@Test
	void modelsSavedThroughTheBuiltHandlerGoToTheBuildFolder() throws Exception {
		TestModels.init();
		DesignerHost host = TestHost.get();
		URI uri = resource("/P/src/m/a.xmd"); //$NON-NLS-1$
		File source = new File(host.getWorkspace(), "P/src/m/a.xmd"); //$NON-NLS-1$
		source.getParentFile().mkdirs();
		// The placeholder content only has to exist on disk. The cache then learns the file under
		// built1, and its timestamp is moved back 10 s, after which the source is expected to be
		// out of sync.
		Files.writeString(source.toPath(), "<x/>"); //$NON-NLS-1$
		host.getCacheService().enableResources(Map.of("built1", uri)); //$NON-NLS-1$
		source.setLastModified(source.lastModified() - 10000);
		assertFalse(host.getCacheService().getSourceState(uri).isSync());

		ResourceSet resourceSet = new ResourceSetImpl();
		// Inserting at index 0 makes this handler consulted before EMF's default handlers.
		resourceSet.getURIConverter().getURIHandlers().add(0, new BuiltPlatformResourceURIHandler());
		Resource r = resourceSet.createResource(uri);
		r.getContents().add(root(element("built", "n"))); //$NON-NLS-1$ //$NON-NLS-2$
		Map<Object, Object> response = new HashMap<>();
		// OPTION_RESPONSE collects the written file's timestamp under
		// RESPONSE_TIME_STAMP_PROPERTY.
		r.save(Map.of(URIConverter.OPTION_RESPONSE, response));

		// The save lands under .indy.build at the workspace root, with the project kept and the
		// src folder dropped: /P/src/m/a.xmd becomes .indy.build/P/m/a.xmd. The source is reported
		// in sync afterwards.
		File built = new File(host.getWorkspace(), ".indy.build/P/m/a.xmd"); //$NON-NLS-1$
		assertTrue(built.isFile());
		assertEquals(built.lastModified(), response.get(URIConverter.RESPONSE_TIME_STAMP_PROPERTY));
		assertTrue(host.getCacheService().getSourceState(uri).isSync());
		assertEquals(new Path(host.getWorkspace().getAbsolutePath()).append(".indy.build"), //$NON-NLS-1$
				BuiltPlatformResourceURIHandler.getBuildFolder());
	}

	@Test
	void diagramAndBuiltFileURIs() throws Exception {
		DesignerHost host = TestHost.get();
		// Registers three file ids: a workspace map, a .proc from another plugin, and a .proc
		// inside a project's indy.build folder.
		host.getCacheService().enableResources(Map.of("mapId", resource("/P/d/m.map"), "otherProc", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				URI.createPlatformPluginURI("other/x.proc", true), "builtProc", resource("/P/indy.build/a/b.proc"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// A workspace model's diagram sits beside it in indy.diagram/<extension>/, named after the
		// file with _diagram appended. A moved file is found through its file id, so the diagram
		// still follows the registered location.
		assertEquals(resource("/P/d/indy.diagram/map/m.map_diagram"), URIUtils.getDiagramURI(resource("/P/d/m.map"))); //$NON-NLS-1$ //$NON-NLS-2$
		// the model is found through the file id of the fragment
		assertEquals(resource("/P/d/indy.diagram/map/m.map_diagram"), //$NON-NLS-1$
				URIUtils.getDiagramURI(URI.createURI("platform:/resource/Q/moved.map#x?fileId=mapId?"))); //$NON-NLS-1$
		// Models in the environment bundle keep their bundle and get the same indy.diagram layout.
		assertEquals(URI.createPlatformPluginURI("com.indy.environment/f/indy.diagram/proc/x.proc_diagram", true), //$NON-NLS-1$
				URIUtils.getDiagramURI(URI.createPlatformPluginURI("com.indy.environment/f/x.proc", true))); //$NON-NLS-1$
		// Models from other plugins, and built models, get diagrams in a fixed diagram bundle
		// named after their file id: otherProc-proc for the plugin file and builtProc for the
		// built one.
		assertEquals(URI.createPlatformPluginURI("com.indy.gmf.map.diagram/otherProc-proc.proc_diagram", true), //$NON-NLS-1$
				URIUtils.getDiagramURI(URI.createPlatformPluginURI("other/x.proc", true))); //$NON-NLS-1$
		assertEquals(URI.createPlatformPluginURI("com.indy.gmf.map.diagram/builtProc.proc_diagram", true), //$NON-NLS-1$
				URIUtils.getDiagramURI(resource("/P/indy.build/a/b.proc"))); //$NON-NLS-1$
		// A built file with no registered file id has no diagram, and neither does a file without
		// an extension.
		assertNull(URIUtils.getDiagramURI(resource("/P/indy.build/a/unknown.proc"))); //$NON-NLS-1$
		assertNull(URIUtils.getDiagramURI(resource("/P/d/noextension"))); //$NON-NLS-1$

		URI mapping = URI.createURI("platform:/resource/P/a/m.map#x"); //$NON-NLS-1$
		// A mapping's build outputs go to the project's indy.build folder, keeping the mapping's
		// folder path and dropping the fragment. For /P/a/m.map#x this gives /P/indy.build/a/m.md,
		// m.proc, m.xdg.md, m.map_ref and m.map.cross.
		assertEquals(resource("/P/indy.build/a/m.md"), URIUtils.getMappingBuiltMdFile(mapping)); //$NON-NLS-1$
		assertEquals(resource("/P/indy.build/a/m.proc"), URIUtils.getMappingBuiltProcFile(mapping)); //$NON-NLS-1$
		assertEquals(resource("/P/indy.build/a/m.xdg.md"), URIUtils.getMappingBuiltXdgMdFile(mapping)); //$NON-NLS-1$
		assertEquals(resource("/P/indy.build/a/m.map_ref"), URIUtils.getMappingRef(mapping)); //$NON-NLS-1$
		assertEquals(resource("/P/indy.build/a/m.map.cross"), URIUtils.getCrossModelURI(mapping)); //$NON-NLS-1$
		// The proc diagram instead sits under indy.build inside the mapping's own folder.
		assertEquals(resource("/P/a/indy.build/map/m.proc_diagram"), URIUtils.getProcDiagramURI(resource("/P/a/m.map"))); //$NON-NLS-1$ //$NON-NLS-2$

		// toPath turns a platform resource URI back into a decoded workspace path and gives null
		// for a file: URI.
		assertEquals(new Path("/P/a b.map"), URIUtils.toPath(resource("/P/a b.map"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(URIUtils.toPath(URI.createFileURI("/P/a.map"))); //$NON-NLS-1$
		// & and ? are percent-encoded, since ? delimits the parameter part of fragments such as
		// e1?fileId=f1?.
		assertEquals("fileId=a%26b%3Fc", URIUtils.normalizeResourceFragment("fileId=a&b?c")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void mappingBuiltFilesWithAndWithoutTheExistenceCheck() throws Exception {
		DesignerHost host = TestHost.get();
		XDIModelURIResolver resolver = E4InjectorHelper.getService(XDIModelURIResolver.class);
		File buildDir = new File(host.getWorkspace(), "B/indy.build/a"); //$NON-NLS-1$
		buildDir.mkdirs();
		// Only m.proc and m-ref-1.md of this mapping exist; other-ref-1.md belongs to another
		// mapping and must not match.
		for (String name : new String[] { "m.proc", "m-ref-1.md", "other-ref-1.md" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Files.writeString(new File(buildDir, name).toPath(), "<x/>"); //$NON-NLS-1$
		}
		URI mapping = resource("/B/a/m.map"); //$NON-NLS-1$
		// With the check, only existing files come back: m.proc and the numbered ref file. Without
		// it, m.md, m.proc and m.xdg.md are listed whether or not they exist, followed by
		// m-ref-1.md.
		assertEquals(List.of(resource("/B/indy.build/a/m.proc"), resource("/B/indy.build/a/m-ref-1.md")), //$NON-NLS-1$ //$NON-NLS-2$
				URIUtils.getMappingBuiltFiles(mapping, resolver, true));
		assertEquals(List.of(resource("/B/indy.build/a/m.md"), resource("/B/indy.build/a/m.proc"), //$NON-NLS-1$ //$NON-NLS-2$
				resource("/B/indy.build/a/m.xdg.md"), resource("/B/indy.build/a/m-ref-1.md")), //$NON-NLS-1$ //$NON-NLS-2$
				URIUtils.getMappingBuiltFiles(mapping, resolver, false));
	}
}
