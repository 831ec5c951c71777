/*
 * Exercises model-layer helpers, one scenario per test. They cover rewriting an embedded diagram's
 * XMI ids and hrefs, and joining error messages from codes. They also cover a list-merging command
 * run through an EMF command stack with undo and redo, and an editing-domain wrapper that loads,
 * releases and disposes resources. The last is a cross-referencer that reports external references
 * without loading their targets. Tests that need the dynamic model call TestModels.init first,
 * which registers the package and the .xmd resource factory that both saving and loading rely on.
 */
package com.drarara.xdi.designer.core.models;

import static com.drarara.xdi.designer.core.models.TestModels.element;
import static com.drarara.xdi.designer.core.models.TestModels.root;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.drarara.xdi.designer.core.models.TestModels.TestElement;
import com.drarara.xdi.designer.core.models.TestModels.TestObject;
import com.drarara.xdi.designer.core.utils.MemoryPreserverEditingDomainWrapper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class ModelCommandsTest {

	@Test
	void embeddedDiagramsGetNewIdsAndRewrittenLinks() throws Exception {
		// The input has XMI ids on the diagram, on two nodes and on one edge. The edge points at
		// the nodes by id, and each node links to an element of resource.map through a fragment
		// that carries a fileId.
		String diagram = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" //$NON-NLS-1$
				+ "<notation:Diagram xmlns:xmi=\"http://www.omg.org/XMI\" xmlns:notation=\"urn:notation\" xmi:id=\"d1\">" //$NON-NLS-1$
				+ "<children xmi:id=\"n1\"><element href=\"resource.map#e1?fileId=f1?\"/></children>" //$NON-NLS-1$
				+ "<children xmi:id=\"n2\"><element href=\"resource.map#e2?fileId=f1?\"/></children>" //$NON-NLS-1$
				+ "<edges xmi:id=\"x1\" source=\"n1\" target=\"n2\"/></notation:Diagram>"; //$NON-NLS-1$
		// The map renames file id f1 to F1 and element ids e1 and e2 to E1 and E2. The assertions
		// below expect the .map extension to be dropped from each href path and the fragment parts
		// to be replaced through this map.
		String raw = EmbeddedDiagramUpdater.getRawDiagram(diagram, Map.of("f1", "F1", "e1", "E1", "e2", "E2")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets getAttributeNS match xmi:id by the XMI namespace URI.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(raw.getBytes(StandardCharsets.UTF_8)));
		NodeList children = doc.getElementsByTagName("children"); //$NON-NLS-1$
		String n1 = ((Element) children.item(0)).getAttributeNS("http://www.omg.org/XMI", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		String n2 = ((Element) children.item(1)).getAttributeNS("http://www.omg.org/XMI", "id"); //$NON-NLS-1$ //$NON-NLS-2$
		Element edge = (Element) doc.getElementsByTagName("edges").item(0); //$NON-NLS-1$
		// All four ids, the root's included, go into a set, so a size of 4 shows the new ids are
		// distinct from one another.
		Set<String> ids = new HashSet<>(List.of(n1, n2, edge.getAttributeNS("http://www.omg.org/XMI", "id"), //$NON-NLS-1$ //$NON-NLS-2$
				doc.getDocumentElement().getAttributeNS("http://www.omg.org/XMI", "id"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(4, ids.size());
		// The new ids must not reuse the ids the input had.
		assertFalse(ids.contains("n1") || ids.contains("d1") || ids.contains("x1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		NodeList elements = doc.getElementsByTagName("element"); //$NON-NLS-1$
		assertEquals("resource#E1?fileId=F1?", ((Element) elements.item(0)).getAttribute("href")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("resource#E2?fileId=F1?", ((Element) elements.item(1)).getAttribute("href")); //$NON-NLS-1$ //$NON-NLS-2$
		// The edge's source and target must follow the renamed nodes, so the links survive the id
		// change.
		assertEquals(List.of(n1, n2), List.of(edge.getAttribute("source"), edge.getAttribute("target"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void errorMessagesFollowTheCodes() {
		// Messages are joined with newlines in the order the codes are given. The last code, 0x50,
		// is expected to yield ErrorCode_13 with its decimal value 80 appended.
		assertEquals(String.join("\n", Messages.ErrorCode_1, Messages.ErrorCode_10, Messages.ErrorCode_8, Messages.ErrorCode_13 + 80), //$NON-NLS-1$
				ErrorCode.getErrorMessages(new int[] { ErrorCode.PROCESS_REFERENCE_NOT_SET, ErrorCode.INSTANCE_TARGET_NO_SET,
						ErrorCode.INSTANCE_NO_TARGET_REF, 0x50 }));
		// Both null and an empty array yield null rather than an empty string.
		assertNull(ErrorCode.getErrorMessages(null));
		assertNull(ErrorCode.getErrorMessages(new int[0]));
	}

	@SuppressWarnings("unchecked")
	private static List<String> names(TestObject root) {
		return ((List<TestElement>) root.eGet(TestModels.ELEMENTS)).stream().map(TestElement::getName).toList();
	}

	@Test
	@SuppressWarnings("unchecked")
	void updateListMergesByNameAndUndoes() throws Exception {
		TestModels.init();
		TransactionalEditingDomain domain = TransactionalEditingDomain.Factory.INSTANCE.createEditingDomain();
		TestElement a = element("a", "A"); //$NON-NLS-1$ //$NON-NLS-2$
		TestObject root = root(a, element("b", "B")); //$NON-NLS-1$ //$NON-NLS-2$
		domain.getResourceSet().createResource(URI.createURI("mem:/u.xmd")).getContents().add(root); //$NON-NLS-1$
		// The current list holds a (named A) and b (named B); the new list holds b2 (named B) and
		// c (named C), matched on NAME with no extra features. Afterwards the names are A, B, C. B
		// was matched by name and C was appended, while a, whose name has no counterpart in the
		// new list, stays in place and is reported by getParamToDelete.
		UpdateListCommand command = new UpdateListCommand(domain, root, (EList<EObject>) root.eGet(TestModels.ELEMENTS),
				List.of(element("b2", "B"), element("c", "C")), TestModels.NAME, List.<EStructuralFeature>of()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Running the command through the stack is what makes the undo and redo below possible.
		domain.getCommandStack().execute(command);
		assertEquals(List.of("A", "B", "C"), names(root)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of(a), command.getParamToDelete());
		// Undo restores exactly A, B, and redo brings C back, so the command records the addition
		// both ways.
		domain.getCommandStack().undo();
		assertEquals(List.of("A", "B"), names(root)); //$NON-NLS-1$ //$NON-NLS-2$
		domain.getCommandStack().redo();
		assertEquals(List.of("A", "B", "C"), names(root)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		domain.dispose();
	}

	@Test
	void theMemoryPreserverReloadsReleasesAndDisposes() throws Exception {
		TestModels.init();
		// Model files for this test are located through IndyXMLResourceTest.modelFile.
		URI uri = IndyXMLResourceTest.modelFile("memory.xmd"); //$NON-NLS-1$
		Resource saved = new ResourceSetImpl().createResource(uri);
		saved.getContents().add(root(element("m1", "M"))); //$NON-NLS-1$ //$NON-NLS-2$
		saved.save(null);
		URI broken = IndyXMLResourceTest.modelFile("broken.xmd"); //$NON-NLS-1$
		// The broken file stops inside an unclosed elements tag, so loading it has to fail.
		Files.writeString(new File(broken.toFileString()).toPath(), "<xmd:Root xmlns:xmd=\"" + TestModels.NS_URI + "\"><elements"); //$NON-NLS-1$ //$NON-NLS-2$
		int[] cleared = { 0 };
		// The provider's single action increments cleared, so cleared counts how often the wrapper
		// clears the metadata provider. An int array is used because a lambda can only capture
		// effectively final locals.
		IMetaDataInformationsProviderFactory factory = resourceSet -> () -> cleared[0]++;
		// The second argument decides releaseWhenMemoryIsThin below: with 100 the wrapper
		// releases, while roomy, built with 0, does not.
		MemoryPreserverEditingDomainWrapper wrapper = new MemoryPreserverEditingDomainWrapper(factory, 100);
		ResourceSet resourceSet = wrapper.getEditingDomain().getResourceSet();

		// Loading the same URI twice gives a fresh resource and unloads the first one. Only the
		// second stays in the resource set, so the set keeps one copy of that URI.
		Resource first = wrapper.loadResource(uri);
		Resource second = wrapper.loadResource(uri);
		assertNotSame(first, second);
		assertFalse(first.isLoaded());
		assertEquals(List.of(second), resourceSet.getResources());
		// A failed load throws and leaves no resource for the broken URI in the set.
		assertThrows(RuntimeException.class, () -> wrapper.loadResource(broken));
		assertNull(resourceSet.getResource(broken, false));

		// Clearing the provider runs its action once. releaseMemory then empties the set, unloads
		// the second resource and clears the provider again, which brings the count to 2.
		wrapper.clearMetaDataInfoProvider();
		assertEquals(1, cleared[0]);
		wrapper.releaseMemory();
		assertTrue(resourceSet.getResources().isEmpty() && !second.isLoaded());
		assertEquals(2, cleared[0]);

		wrapper.loadResource(uri);
		// With threshold 100 the wrapper reports true and empties the set; roomy keeps its one
		// loaded resource and reports false.
		assertTrue(wrapper.releaseWhenMemoryIsThin());
		assertTrue(resourceSet.getResources().isEmpty());
		MemoryPreserverEditingDomainWrapper roomy = new MemoryPreserverEditingDomainWrapper(factory, 0);
		roomy.loadResource(uri);
		assertFalse(roomy.releaseWhenMemoryIsThin());
		assertEquals(1, roomy.getEditingDomain().getResourceSet().getResources().size());

		// After dispose the wrapper hands out a new editing domain and keeps returning that same
		// one.
		TransactionalEditingDomain domain = wrapper.getEditingDomain();
		wrapper.dispose();
		assertNotSame(domain, wrapper.getEditingDomain());
		assertSame(wrapper.getEditingDomain(), wrapper.getEditingDomain());
	}

	@Test
	void theLightWeightCrossReferencerLeavesProxiesUnresolved() throws Exception {
		TestModels.init();
		URI targetURI = IndyXMLResourceTest.modelFile("target.xmd"); //$NON-NLS-1$
		URI sourceURI = IndyXMLResourceTest.modelFile("source.xmd"); //$NON-NLS-1$
		ResourceSet saving = new ResourceSetImpl();
		TestElement target = element("t1", "T"); //$NON-NLS-1$ //$NON-NLS-2$
		saving.createResource(targetURI).getContents().add(root(target));
		Resource source = saving.createResource(sourceURI);
		// The source element s1 refers through REFS to t1 in the other file, so saving the source
		// writes a cross-document reference. Only the source file is saved.
		source.getContents().add(root(element("s1", "S", target))); //$NON-NLS-1$ //$NON-NLS-2$
		source.save(null);

		// A fresh resource set holds no copy of the target, so the reference comes back as a
		// proxy.
		ResourceSet loading = new ResourceSetImpl();
		Resource loaded = loading.getResource(sourceURI, true);
		// The result maps each external target object to the settings that point at it. One target
		// with one REFS setting is expected.
		Map<EObject, Collection<EStructuralFeature.Setting>> references = new LightWeightCrossReferencer(loaded)
				.findExternalCrossReferences();
		assertEquals(1, references.size());
		EObject proxy = references.keySet().iterator().next();
		assertTrue(proxy.eIsProxy());
		assertEquals(TestModels.REFS, references.get(proxy).iterator().next().getEStructuralFeature());
		// The set still holds only the source resource, which shows that finding the references
		// did not resolve the proxy or load target.xmd.
		assertEquals(1, loading.getResources().size());
	}
}
