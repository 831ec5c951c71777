/*
 * Builds a dynamic Ecore model in a static initializer, so the metamodel is complete as soon as
 * the class loads. The init method does the global registrations that depend on the test host. The
 * custom factory makes every created object a TestObject, or a TestElement for ELEMENT. That is
 * what lets root and element cast their results and lets tests call getName and getId.
 * Registration into the global package, resource-factory and extension registries is process-wide,
 * so init is synchronized and guarded by a flag to run only once.
 */
package com.drarara.xdi.designer.core.models;

import com.drarara.xdi.designer.core.TestHost;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EcoreFactory;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * A small model standing for the designer's model bundles: a Root holds Elements that have an id,
 * a name and references. Files ".xmd", ".proc" and ".md" load as IndyXMLResource, and the index
 * register says that Elements of ".xmd" files are extraction sources.
 */
public final class TestModels {

	/**
	 * Namespace URI under which the package is registered. Hand-written test files also declare it
	 * for the xmd prefix.
	 */
	public static final String NS_URI = "http://drarara.com/xdi/test"; //$NON-NLS-1$

	/**
	 * The package, classes and features start empty here. The static block below names and types
	 * them and wires each feature into its class.
	 */
	public static final EPackage PACKAGE = EcoreFactory.eINSTANCE.createEPackage();

	public static final EClass ROOT = EcoreFactory.eINSTANCE.createEClass();

	public static final EClass ELEMENT = EcoreFactory.eINSTANCE.createEClass();

	public static final EAttribute ID = EcoreFactory.eINSTANCE.createEAttribute();

	public static final EAttribute NAME = EcoreFactory.eINSTANCE.createEAttribute();

	/**
	 * A containment list, so a root owns its elements and an element can sit in only one container
	 * at a time.
	 */
	public static final EReference ELEMENTS = EcoreFactory.eINSTANCE.createEReference();

	/**
	 * A non-containment list. When a reference crosses files it is saved as a link and comes back
	 * as a proxy on reload.
	 */
	public static final EReference REFS = EcoreFactory.eINSTANCE.createEReference();

	/** The objects of the model, with the accessors that generated model classes have. */
	public static class TestObject extends DynamicEObjectImpl implements ICacheWithMetaTypeName {
		public TestObject(EClass eClass) {
			super(eClass);
		}

		@Override
		public String getMetaTypeName() {
			// The meta type name is a fixed prefix plus the EClass name. The Element class yields
			// the same class value that the relation entries in init's contribution name.
			return "com.drarara.xdi.test." + eClass().getName(); //$NON-NLS-1$
		}
	}

	public static class TestElement extends TestObject {
		public TestElement(EClass eClass) {
			super(eClass);
		}

		/**
		 * Accessors go through eGet and eSet with the shared feature constants, since a dynamic
		 * object has no fields of its own.
		 */
		public String getId() {
			return (String) eGet(ID);
		}

		public void setId(String id) {
			eSet(ID, id);
		}

		public String getName() {
			return (String) eGet(NAME);
		}
	}

	/**
	 * Read and written only inside the synchronized init.
	 */
	private static boolean initialized;

	static {
		PACKAGE.setName("xmd"); //$NON-NLS-1$
		PACKAGE.setNsPrefix("xmd"); //$NON-NLS-1$
		PACKAGE.setNsURI(NS_URI);
		ROOT.setName("Root"); //$NON-NLS-1$
		ELEMENT.setName("Element"); //$NON-NLS-1$
		ID.setName("id"); //$NON-NLS-1$
		ID.setEType(EcorePackage.Literals.ESTRING);
		// Makes id the EMF ID attribute of Element, so EMF uses it to identify an element within
		// its resource.
		ID.setID(true);
		NAME.setName("name"); //$NON-NLS-1$
		NAME.setEType(EcorePackage.Literals.ESTRING);
		ELEMENTS.setName("elements"); //$NON-NLS-1$
		ELEMENTS.setEType(ELEMENT);
		ELEMENTS.setContainment(true);
		// -1 is EMF's unbounded upper bound, which makes the feature a list.
		ELEMENTS.setUpperBound(-1);
		REFS.setName("refs"); //$NON-NLS-1$
		REFS.setEType(ELEMENT);
		REFS.setUpperBound(-1);
		ROOT.getEStructuralFeatures().add(ELEMENTS);
		ELEMENT.getEStructuralFeatures().add(ID);
		ELEMENT.getEStructuralFeatures().add(NAME);
		ELEMENT.getEStructuralFeatures().add(REFS);
		PACKAGE.getEClassifiers().add(ROOT);
		PACKAGE.getEClassifiers().add(ELEMENT);
		// Without this factory the package would create plain dynamic objects, and the casts in
		// root and element would fail.
		PACKAGE.setEFactoryInstance(new EFactoryImpl() {
			@Override
			public EObject create(EClass eClass) {
				// Only ELEMENT gets TestElement; every other class, here ROOT, gets TestObject.
				return eClass == ELEMENT ? new TestElement(eClass) : new TestObject(eClass);
			}
		});
	}

	private TestModels() {
	}

	/** Registers the package, the resource factories and the index register contribution, once. */
	public static synchronized void init() throws Exception {
		if (initialized) {
			return;
		}
		// The test host is obtained before anything is registered, because the contribution below
		// is attributed to its plugin.
		TestHost.get();
		EPackage.Registry.INSTANCE.put(NS_URI, PACKAGE);
		// All three extensions map to IndyXMLResource through a constructor reference that matches
		// Resource.Factory's createResource(URI).
		for (String extension : new String[] { "xmd", "proc", "md" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(extension,
					(Resource.Factory) IndyXMLResource::new);
		}
		// Besides marking Element as extracted, the register lists Element's refs feature as a
		// reference to Element and gives Root extract false.
		String contribution = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><plugin>" //$NON-NLS-1$
				+ "<extension point=\"com.drarara.xdi.designer.core.index.register\">" //$NON-NLS-1$
				+ "<register extensionFile=\"xmd\">" //$NON-NLS-1$
				+ "<relation class=\"com.drarara.xdi.test.Element\" modelNamespace=\"" + NS_URI + "\" extract=\"true\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<ref class=\"com.drarara.xdi.test.Element\" modelNamespace=\"" + NS_URI + "\" featureName=\"refs\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "</relation><relation class=\"com.drarara.xdi.test.Root\" extract=\"false\"/>" //$NON-NLS-1$
				+ "</register></extension></plugin>"; //$NON-NLS-1$
		// The false argument makes the contribution non-persistent, so it lasts only for the
		// current run.
		Platform.getExtensionRegistry().addContribution(
				new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(TestHost.get().getPlugin()), false, "test index register", //$NON-NLS-1$
				null, null);
		// The flag is set only after every step has succeeded, so an init that throws runs again
		// on the next call.
		initialized = true;
	}

	@SuppressWarnings("unchecked")
	public static TestObject root(TestElement... elements) {
		// Called with no arguments, this gives an empty Root.
		TestObject root = (TestObject) PACKAGE.getEFactoryInstance().create(ROOT);
		for (TestElement e : elements) {
			((List<Object>) root.eGet(ELEMENTS)).add(e);
		}
		return root;
	}

	@SuppressWarnings("unchecked")
	public static TestElement element(String id, String name, TestElement... refs) {
		TestElement e = (TestElement) PACKAGE.getEFactoryInstance().create(ELEMENT);
		e.setId(id);
		e.eSet(NAME, name);
		for (TestElement r : refs) {
			((List<Object>) e.eGet(REFS)).add(r);
		}
		return e;
	}
}
