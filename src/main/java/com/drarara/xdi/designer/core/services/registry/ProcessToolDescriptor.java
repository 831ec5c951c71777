/*
 * Describes the tools that a process designer registry offers. Each descriptor has a registry key
 * built from a file ID and a tool name, optional small and large icons, and mutable lists of
 * parameter, metadata link, XSL variable and bind variable descriptors that callers fill after
 * construction. ActionDefinition, ActionDefinitionExtension and ToolDefinition extend the private
 * AbstractTool, whose label, description, long description and palette category getters trigger a
 * one-time lazy translation. That pass gets a TranslationProvider per provider file ID from a
 * static cache, reads keys derived from tool and parameter names, and writes translated or
 * original text into the tool and its ParameterDescriptors.
 */
package com.drarara.xdi.designer.core.services.registry;

import com.drarara.xdi.designer.core.services.ICacheService;
import com.drarara.xdi.designer.core.services.IModelTranslationProvider;
import com.drarara.xdi.designer.core.services.IOverrideService;
import com.drarara.xdi.designer.core.services.IRegistryService;
import com.drarara.xdi.designer.core.services.cache.CacheHelper;
import com.drarara.xdi.designer.core.utils.E4InjectorHelper;

import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Root of every registry item in this hierarchy; subclasses must supply the default icon paths,
 * and the key built in the constructor identifies the item in the registry.
 */
public abstract class ProcessToolDescriptor implements IRegistryService.RegistryItem, Serializable {

	private static final long serialVersionUID = -2006336431745935017L;

	/**
	 * 
	 * Represents a parameter that needs to be declared on the process ref
	 * taking in charge the definition of a call so that the underlying process
	 * is properly initialized.
	 *
	 */
	public static class ParameterDescriptor implements Serializable {

		private static final long serialVersionUID = -7757192834499776465L;
		private String name;
		private boolean mandatory;
		/**
		 * The original* fields keep the texts passed to the constructor and are serialized, so
		 * they survive a round trip and act as the fallback when no translation exists.
		 */
		private String originalDescription;
		private String originalLongDescription;
		private String originalDiplayName;
		private String type;
		private String defaultValue;
		private boolean system;
		private boolean hidden;
		private List<String> restrictedValues = new ArrayList<String>();
		private List<String> publicationModes = new ArrayList<String>();
		private EnablementExpression enablementExpression = null;
		/**
		 * Maps a level code to the XPath expression that initializes this parameter for that
		 * level; addInitializer fills it with at most one expression per level code.
		 */
		private HashMap<String,String> mdLinkInitializerXPathExpressionPerLevelCode = new HashMap<>();

		/**
		 * These transient copies are written only by the owning tool's applyTranslation, so
		 * getDescription, getLongDescription and getDiplayName return null until a translating
		 * getter of that tool has run, and again after deserialization.
		 */
		private transient String description;
		private transient String longDescription;
		private transient String diplayName;
		/**
		 * Not transient and not set by the constructor, so a forced value is serialized and stays
		 * null until setForcedValue is called.
		 */
		private String forcedValue;

		public ParameterDescriptor(String name, boolean isMandatory, String description,String longDescription, String diplayName, String type,
				String defaultValue, boolean isSystem, boolean isHidden) {
			super();
			this.originalLongDescription = longDescription;
			this.name = name;
			this.mandatory = isMandatory;
			this.originalDescription = description;
			this.originalDiplayName = diplayName;
			this.type = type;
			this.defaultValue = defaultValue;
			this.system = isSystem;
			this.hidden = isHidden;
		}
		public String getMdLinkInitializationXPathExpression4Lvl(String lvlCode) {
			return this.mdLinkInitializerXPathExpressionPerLevelCode.get(lvlCode);
		}
		/**
		 * Returns the live map, so entries added through it skip addInitializer's checks yet still
		 * count for hasInitializer and getParametersPerLevels.
		 */
		public HashMap<String, String> getMdLinkInitializers() {
			return mdLinkInitializerXPathExpressionPerLevelCode;
		}

		public String getForcedValue() {
			return this.forcedValue;
		}

		public void setForcedValue(String valueToForce) {
			this.forcedValue = valueToForce;

		}
		public String getLongDescription() {
			return this.longDescription;
		}
		public void setEnablementExpression(EnablementExpression enablementExpression) {
			this.enablementExpression = enablementExpression;
		}

		public EnablementExpression getEnablementExpression() {
			return this.enablementExpression;
		}

		public String getName() {
			return name;
		}

		public boolean isMandatory() {
			return mandatory;
		}

		public String getDescription() {
			return this.description;
		}
		public String getDiplayName() {
			return this.diplayName;
		}
		public String getType() {
			return type;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public boolean isSystem() {
			return this.system;
		}

		public boolean isHidden() {
			return this.hidden;
		}

		public List<String> getRestrictedValues() {
			return restrictedValues;
		}

		public List<String> getPublicationModes() {
			return publicationModes;
		}
		/**
		 * Asserts a non-blank expression and then registers it for each given level code,
		 * asserting that the level has no expression yet. A duplicate level throws Assert's
		 * failure exception, but levels handled earlier in the same call stay registered. An empty
		 * level list adds nothing.
		 */
		public void addInitializer(String valueXpathExpression, List<String> allowedLevelCode) throws Exception {
			Assert.isTrue(valueXpathExpression != null && !valueXpathExpression.trim().isEmpty());

			for (String levelCode : allowedLevelCode) {
				Assert.isTrue(mdLinkInitializerXPathExpressionPerLevelCode.get(levelCode) == null);
				mdLinkInitializerXPathExpressionPerLevelCode.put(levelCode, valueXpathExpression);
			}
		}
		/**
		 * 
		 * @return does the current parameter has a metadata link initializer ?
		 */
		public boolean hasInitializer() {
			// True as soon as any level code has an expression, whatever the level.
			if(!mdLinkInitializerXPathExpressionPerLevelCode.isEmpty()) {
				return true;
			}
			return false;
		}
		public boolean defineInitializer4(String levelCode) {
			// addInitializer never stores a null value, so a non-null lookup means this level code
			// was registered.
			if( mdLinkInitializerXPathExpressionPerLevelCode.get(levelCode) != null) {
				return true;
			}
			return false;
		}
	}
	public static class MetadataLinkDescriptor implements Serializable {

		private static final long serialVersionUID = -4693572983047306323L;
		private String name;
		/**
		 * A LinkedHashMap keeps allowed levels in insertion order for callers that iterate the
		 * live map returned by getAllowedLevels.
		 */
		private Map<String,String> allowedLevels = new LinkedHashMap<>();
		private List<String> publicationModes = new ArrayList<String>();
		private boolean publish;
		private String visibility;
		private String tooltip;

		public MetadataLinkDescriptor(String name, boolean isPublish, String visibility, String tooltip) {
			super();
			this.name = name;
			this.publish = isPublish;
			this.visibility = visibility;
			this.tooltip = tooltip;
		}

		public String getName() {
			return name;
		}

		public Map<String,String> getAllowedLevels() {
			return allowedLevels;
		}

		public boolean isPublish() {
			return this.publish;
		}

		public String getVisibility() {
			return this.visibility;
		}

		public List<String> getPublicationModes() {
			return this.publicationModes;
		}

		public String getTooltip() {
			return tooltip;
		}

	}
	public static class XslVariableDescriptor implements Serializable {

		private static final long serialVersionUID = -3086367407687470501L;
		private String name;
		private String type;
		private String visibility;

		public XslVariableDescriptor(String name, String type, String visibility) {
			super();
			this.name = name;
			this.type = type;
			this.visibility = visibility;
		}

		public String getName() {
			return name;
		}

		public String getType() {
			return type;
		}

		public String getVisibility() {
			return visibility;
		}

	}

	public static class IconDescriptor implements Serializable {
		private String key;
		private byte[] data;

		private static final long serialVersionUID = -199999888675869292L;

		/**
		 * Leaves key and data null, so isRaw reports false for an icon built this way.
		 */
		public IconDescriptor() {

		}

		public IconDescriptor(String key, byte[] data) throws MalformedURLException {
			this.key = key;
			this.data = data;
		}

		public String getKey() {
			return key;
		}

		public byte[] getIconData() {
			return data;
		}

		/**
		 * Only the presence of byte data decides the result; the key plays no part.
		 */
		public boolean isRaw() {
			if (this.data!=null)
				return true;
			return false;
		}
	}

	/**
	 * One node of an expression tree: type is meant to hold one of the int constants below, and
	 * children is a package-visible mutable list that callers append sub-expressions to. The
	 * constructor does not check the type value.
	 */
	public static class EnablementExpression implements Serializable {

		private static final long serialVersionUID = -1476866448606709506L;
		public static final int NOT_TYPE = 1;
		public static final int OR_TYPE = 2;
		public static final int AND_TYPE = 3;
		public static final int PARAM_EVAL_TYPE = 4;
		public static final int PARM_EXIST_TYPE = 5;

		List<EnablementExpression> children = new ArrayList<EnablementExpression>();
		int type;
		String parameterName;
		String parameterValue;

		public EnablementExpression(int expressionType, String parameterName, String parameterValue) {
			this.type = expressionType;
			this.parameterName = parameterName;
			this.parameterValue = parameterValue;
		}

		public List<EnablementExpression> getChildren() {
			return children;
		}

		public int getType() {
			return type;
		}

		public String getParameterName() {
			return parameterName;
		}

		public String getParameterValue() {
			return parameterValue;
		}
	}

	/**
	 * Identity of a descriptor in the registry: two keys are equal exactly when their combined
	 * fullCode strings are equal.
	 */
	public static class ProcessToolDescriptorKey implements IRegistryService.IRegistryKey, Serializable {

		private static final long serialVersionUID = -6351565615842373537L;
		private String fullCode;
		private String fileID;
		private String toolName;

		public ProcessToolDescriptorKey(String fileID, String toolName) {
			// For example, file ID "f1" and tool name "t" give fullCode "f1/t".
			this.fullCode = fileID + "/" + toolName;
			this.fileID = fileID;
			this.toolName = toolName;
		}

		public String getFullCode() {
			return this.fullCode;
		}

		@Override
		public boolean match(Object other) {
			if (other instanceof ProcessToolDescriptorKey) {
				return this.fullCode.equals(((ProcessToolDescriptorKey) other).fullCode);
			} else {
				return false;
			}
		}

		@Override
		public int hashCode() {
			// Uses the same fullCode as equals, so equal keys hash alike in hash-based
			// collections.
			return fullCode.hashCode();
		}

		@Override
		public boolean equals(Object obj) {
			return this.match(obj);
		}

		@Override
		public String getProviderFileID() {
			return this.fileID;
		}

		public String getToolName() {
			return toolName;
		}

	}

	
	/**
	 * Every list starts empty and its getter returns it live; whoever builds the descriptor
	 * populates them, and translation reads parameters from here.
	 */
	private List<ParameterDescriptor> parameters = new ArrayList<ProcessToolDescriptor.ParameterDescriptor>();
	private List<MetadataLinkDescriptor> metaDatalinks = new ArrayList<MetadataLinkDescriptor>();
	private List<XslVariableDescriptor> xslVariables = new ArrayList<XslVariableDescriptor>();
	private List<BindVariableDescriptor> bindVariables = new ArrayList<BindVariableDescriptor>();
	private IconDescriptor smallIcon = null;
	private IconDescriptor largeIcon = null;

	/**
	 * Set once in the constructor; its provider file ID is what applyTranslation uses to pick a
	 * translator.
	 */
	private ProcessToolDescriptorKey key;


	public static class BindVariableDescriptor implements Serializable {

		private static final long serialVersionUID = -6143943804244081282L;
		private String name;
		private String description;

		public BindVariableDescriptor(String name, String description) {
			super();
			this.name = name;
			this.description = description;
		}

		public String getName() {
			return name;
		}

		public String getDescription() {
			return description;
		}
	}

	
	/**
	 * Describes an action tool: it adds an implementing class name, source and target bindability,
	 * hidden flag, optional cycle and tolerated-error defaults, and initialization code to the
	 * translatable base.
	 */
	public static class ActionDefinition extends AbstractTool {
		private static final long serialVersionUID = 8230596501118535937L;
		private String className;
		private boolean bindableAsSrc;
		private boolean bindableAsTrg;
		private boolean hidden;
		private Integer defaultCycleNumber = null;
		private Boolean defaultToleratedError = null;
		private String initializationCode;

		public ActionDefinition(String fileID, String name, IconDescriptor smallIcon, IconDescriptor largeIcon,
				String className, boolean bindableAsSrc, boolean bindableAsTrg, String displayName, String description,
				String longDescription, boolean hidden, Integer defaultCycleNumber, Boolean defaultToleratedError,
				String paletteCategory, String initializationCode) {
			super(fileID, name, smallIcon, largeIcon, displayName, description, longDescription, paletteCategory);
			// This check runs after super has already stored the category, so a null category
			// fails construction here.
			Assert.isNotNull(paletteCategory);
			this.className = className;
			this.bindableAsSrc = bindableAsSrc;
			this.bindableAsTrg = bindableAsTrg;
			this.hidden = hidden;
			this.defaultCycleNumber = defaultCycleNumber;
			this.defaultToleratedError = defaultToleratedError;
			this.initializationCode = initializationCode;
		}
		public String getInitializationCode() {
			return this.initializationCode;
		}
		@Override
		public List<ParameterDescriptor> getParameters() {
			return super.getParameters();
		}
		public String getClassName() {
			return className;
		}

		public boolean isBindableAsSrc() {
			return bindableAsSrc;
		}

		public boolean isBindableAsTrg() {
			return bindableAsTrg;
		}


		public boolean isHidden() {
			return hidden;
		}

		public Integer getDefaultCycleNumber() {
			return defaultCycleNumber;
		}

		public Boolean getDefaultToleratedError() {
			return defaultToleratedError;
		}
		@Override
		public String getDefaultSmallIconPath() {
			return DEFAULT_ACTION_CODE_16_ICON_PATH;
		}

		@Override
		public String getDefaultLargeIconPath() {
			return DEFAULT_ACTION_CODE_32_ICON_PATH;
		}

		/**
		 * Lazily built grouping of parameters by level code. It is filled on the first call and
		 * never rebuilt, so parameters or initializers added afterwards do not appear in it.
		 */
		HashMap<String,List<ParameterDescriptor>> cachedParamsByLvl = null;
		/**
		 * Walks every parameter that has an initializer and files it under each level code it
		 * covers. For example, p with levels A and B and q with level A give {A=[p, q], B=[p]}.
		 * The contains check keeps a parameter from being listed twice under one level.
		 */
		public HashMap<String, List<ParameterDescriptor>> getParametersPerLevels() {
			if(this.cachedParamsByLvl==null) {
				this.cachedParamsByLvl=new HashMap<>();
				for (ParameterDescriptor p : this.getParameters()) {
					if(p.hasInitializer()) {
						for (String s : p.mdLinkInitializerXPathExpressionPerLevelCode.keySet()) {
							List<ParameterDescriptor> l = this.cachedParamsByLvl.get(s);
							if(l==null) {
								this.cachedParamsByLvl.put(s, l=new ArrayList<>());
							}
							if(!l.contains(p)) {
								l.add(p);
							}
						}
					}
				}
			}
			return this.cachedParamsByLvl;
		}
		
	}
	/**
	 * An action that reuses a base ActionDefinition's behavior (class name, bindability, hidden
	 * flag, cycle and error defaults) while having its own name, texts, category and
	 * initialization code; its parameter lists start empty rather than copied.
	 */
	public static class ActionDefinitionExtension extends ActionDefinition{

		private static final long serialVersionUID = -4767292583813011960L;
		private transient URI toolDefinitionMdNodeURI;
		private String mdNodeURI;

		public ActionDefinitionExtension(String fileID,
				String name,
				IconDescriptor smallIcon, IconDescriptor largeIcon, String displayName, String description, String longDescription,
				String paletteCategory,
				ActionDefinition baseActionDef,
				URI toolDefinitionMdNodeURI, String initializationCode) {
			// A null icon argument falls back to the base action's icon, which may itself be null.
			super(	fileID,
					name,
					smallIcon != null ? smallIcon : baseActionDef.getSmallIcon(),
							largeIcon != null ? largeIcon : baseActionDef.getLargeIcon(), 
									baseActionDef.getClassName(), baseActionDef.isBindableAsSrc(), baseActionDef.isBindableAsTrg(), 
									displayName, description, longDescription,
									baseActionDef.isHidden(),
									baseActionDef.getDefaultCycleNumber(), baseActionDef.getDefaultToleratedError(), paletteCategory,
									initializationCode);
			this.toolDefinitionMdNodeURI = toolDefinitionMdNodeURI;
			// The URI argument must be non-null; its string form is the serialized copy, because
			// the URI field is transient.
			this.mdNodeURI = this.toolDefinitionMdNodeURI.toString();
		}
		public URI getDefinitionMdNodeURI() {
			// After deserialization the transient URI is null, so it is rebuilt once from the
			// stored string and then reused.
			if(toolDefinitionMdNodeURI==null) {
				if(this.mdNodeURI!=null) {
					toolDefinitionMdNodeURI = URI.createURI(this.mdNodeURI);
				}
				else {
					toolDefinitionMdNodeURI = null;
				}
			}
			return this.toolDefinitionMdNodeURI;
		}
	}
	/**
	 * Describes a tool backed by a process reference, keeping the reference and the definition
	 * node as strings for serialization and parsing them into EMF URIs on demand.
	 */
	public static class ToolDefinition extends AbstractTool{

		private static final long serialVersionUID = -8545403038294515469L;
		private transient URI processRefURI = null;
		private String _refURI;
		private transient URI toolDefinitionMdNodeURI;
		private String mdNodeURI;

		public ToolDefinition(String fileID,
				String name,
				IconDescriptor smallIcon, IconDescriptor largeIcon, String processRefURI, String displayName, String description, String longDescription,
				String paletteCategory, URI toolDefinitionMdNodeURI) {
			super(fileID, name, smallIcon, largeIcon, displayName, description, longDescription, paletteCategory);
			Assert.isNotNull(paletteCategory);
			this._refURI = processRefURI;
			this.toolDefinitionMdNodeURI = toolDefinitionMdNodeURI;
			// As in the extension, a null definition node URI fails here because toString is
			// called on it.
			this.mdNodeURI = this.toolDefinitionMdNodeURI.toString();
		}
		public URI getDefinitionMdNodeURI() {
			if(toolDefinitionMdNodeURI==null) {
				if(this.mdNodeURI!=null) {
					toolDefinitionMdNodeURI = URI.createURI(this.mdNodeURI);
				}
				else {
					toolDefinitionMdNodeURI = null;
				}
			}
			return this.toolDefinitionMdNodeURI;
		}
		public URI getProcessRefURI() {
			// Parsed on first use and cached; after deserialization the transient field is null
			// again and is rebuilt from _refURI.
			if (processRefURI == null) {
				processRefURI = URI.createURI(_refURI);
			}
			return processRefURI;
		}
		@Override
		public String getDefaultSmallIconPath() {
			return DEFAULT_PROCESSREF_16_ICON_PATH;
		}

		@Override
		public String getDefaultLargeIconPath() {
			return DEFAULT_PROCESSREF_32_ICON_PATH;
		}
	}
	
	/**
	 * Finds registry keys whose tool name encodes a cache element as "fileId/eltId" that matches
	 * the file and element IDs taken from a URI fragment.
	 */
	public static class CacheURIProcessMatcher implements IRegistryService.IRegistryMatcher{

		private String fileID;
		private String eltID;

		public CacheURIProcessMatcher (EObject o) {
			// For a proxy the proxy URI is used directly; otherwise EcoreUtil supplies the
			// object's URI. Both fragments are then parsed by CacheHelper.
			this(o.eIsProxy() ? ((InternalEObject) o).eProxyURI() : EcoreUtil.getURI(o));
		}
		public CacheURIProcessMatcher (URI uri) {
			this.fileID = CacheHelper.extractFileID(uri.fragment());
			this.eltID = CacheHelper.extractEltID(uri.fragment());
		} 
		@Override
		public boolean match(Object o) {
			//find a fragment that will match this one
			if(o instanceof ProcessToolDescriptorKey) {
				// Only keys whose tool name contains a slash can match. For example, tool name
				// "abc/42" compares "abc" with the file ID and "42" with the element ID, and
				// pieces after a second slash are ignored.
				String id =((ProcessToolDescriptorKey) o).getToolName();
				if(id.contains("/")) {
					String fId = id.split("/")[0];
					String eltId = id.split("/")[1];
					if (fileID !=  null && fileID.equals(fId) && eltID.equals(eltId)) {
						return true;
					}
				}
			}
			return false;
		}
		
	}
	/**
	 * Translatable base for the concrete tools: it keeps untranslated texts as serialized fields
	 * and fills transient translated copies on the first call to any translating getter.
	 */
	private abstract static class AbstractTool extends ProcessToolDescriptor{
		private static final long serialVersionUID = -7298549999798736402L;
		private String name;
		private String displayName;
		private String description;
		private String paletteCategory;
		private String originalLongDescription;
		/**
		 * Transient and false after deserialization, so a restored descriptor translates again on
		 * first access.
		 */
		private transient boolean translated = false;

		private transient String translatedDisplayName;
		private transient String translatedPaletteCategory;
		private transient String translatedDescription;
		private transient String longDescription;

		public AbstractTool(String fileID,	String name,			IconDescriptor smallIcon, IconDescriptor largeIcon,
				String displayName,
				String description,
				String longDescription,
				String paletteCategory
		) {
			super(fileID, name, smallIcon, largeIcon);
			this.paletteCategory = paletteCategory;
			this.originalLongDescription = longDescription;
			this.name = name;
			this.displayName = displayName;
			this.description = description;
		}
		
		/**
		 * Reads the tool's label, description, palette category and long description, then each
		 * parameter's label, description and long description, from the translator for this tool's
		 * provider file ID. A missing or empty property falls back to the matching original text.
		 */
		private void applyTranslation() {

			try {
				// getTranslator throws when no provider could be built for this file ID; the catch
				// below then applies the untranslated texts.
				TranslationProvider translator = getTranslator(getRegistrationKey().getProviderFileID());
				// For example, a tool named "My Tool" looks up "MyTool.label" here.
				String s = translator.readProperty(TranslationProvider.getKey(this, TranslationProvider.PROP_DISPLAY_NAME));
				if (s != null && !s.isEmpty()
						) {
					this.translatedDisplayName = s;
				} else {
					this.translatedDisplayName = this.displayName;
				}
				s = translator.readProperty(TranslationProvider.getKey(this, TranslationProvider.PROP_DESCRIPTION));
				if (s != null && !s.isEmpty()
						) {
					this.translatedDescription = s;
				} else {
					this.translatedDescription = this.description;
				}
				s = translator.readProperty(TranslationProvider.getKey(this, TranslationProvider.PROP_PALETTE_CATEGORY));
				if (s != null && !s.isEmpty()
						) {
					this.translatedPaletteCategory = s;
				} else {
					this.translatedPaletteCategory = this.paletteCategory;
				}
				s = translator.readProperty(TranslationProvider.getKey(this, TranslationProvider.PROP_LONG_DESCRIPTION));
				if (s != null && !s.isEmpty()
						) {
					this.longDescription = s;
				} else {
					this.longDescription = this.originalLongDescription;
				}
				// Writes straight into each ParameterDescriptor's transient fields; this is the
				// only place those fields are set in this code.
				for (ParameterDescriptor d : this.getParameters()) {
					s = translator.readProperty(TranslationProvider.getKey(this, d, TranslationProvider.PROP_DISPLAY_NAME));
					if (s != null && !s.isEmpty()
							) {
						d.diplayName = s;
					} else {
						d.diplayName = d.originalDiplayName;
					}
					s = translator.readProperty(TranslationProvider.getKey(this, d, TranslationProvider.PROP_DESCRIPTION));
					if (s != null && !s.isEmpty()
							) {
						d.description = s;
					} else {
						d.description = d.originalDescription;
					}
					s = translator.readProperty(TranslationProvider.getKey(this, d, TranslationProvider.PROP_LONG_DESCRIPTION));
					if (s != null && !s.isEmpty()
							) {
						d.longDescription = s;
					} else {
						d.longDescription = d.originalLongDescription;
					}

				}
			} catch (Exception ex) {
				// Any failure, including one partway through the loop, resets the tool and all its
				// parameters to their original texts, so no mix of translated and partial state
				// remains.
				this.translatedDisplayName = this.displayName;
				this.translatedDescription = this.description;
				this.longDescription = this.originalLongDescription;
				this.translatedPaletteCategory = this.paletteCategory;
				for (ParameterDescriptor d : this.getParameters()) {
					d.diplayName = d.originalDiplayName;
					d.description = d.originalDescription;
					d.longDescription = d.originalLongDescription;
				}

			}finally {
				// Set even when translation failed, so each instance attempts translation at most
				// once.
				this.translated = true;
			}
		
		
		}
		public String getName() {
			return name;
		}
		public String getDisplayName() {
			// Each translating getter runs the pass only on first use and then returns the stored
			// result.
			if (!translated) {
				applyTranslation();
			}
			return this.translatedDisplayName;
		}
		public String getDescription() {
			if (!translated) {
				applyTranslation();
			}
			return this.translatedDescription;
		}
		public String getPaletteCategory() {
			if (!translated) {
				applyTranslation();
			}
			return this.translatedPaletteCategory;
		}
		public String getLongDescription() {
			if (!translated) {
				applyTranslation();
			}
			return this.longDescription;
		}

	}
	/**
	 * Shared by all descriptors and keyed by provider file ID. It also stores empty Optionals for
	 * file IDs whose provider could not be built, so those are not retried.
	 */
	private static transient Map<String, Optional<TranslationProvider>> translators = new HashMap<String, Optional<TranslationProvider>>();
	/**
	 * Holds the merged translation properties for one model, and builds the lookup keys from tool
	 * and parameter names.
	 */
	public static class TranslationProvider {
		public static final String PROP_DISPLAY_NAME = "label";
		public static final String PROP_PALETTE_CATEGORY = "category";
		public static final String PROP_DESCRIPTION = "description";
		public static final String PROP_LONG_DESCRIPTION = "longDescription";
		Properties props;
		public TranslationProvider(URI modelURI) throws Exception {
			// Only accepts model URIs whose second segment names the environment model; any other
			// URI fails the assertion.
			Assert.isTrue(modelURI != null && "com.indy.environment".equals(modelURI.segment(1)));

			IModelTranslationProvider provider = E4InjectorHelper.getService(IModelTranslationProvider.class);
			if (provider != null) {
				props = new Properties();
				// Loads every translation file into one Properties object as UTF-8 text, so a key
				// found in a later file replaces the same key from an earlier one.
				List<java.net.URI> u = provider.getTranslationFileURI(modelURI);
				if (u != null) {
					u.stream().forEach(uri -> {
						try (InputStreamReader reader = new InputStreamReader(uri.toURL().openStream(), "UTF-8");) {
							props.load(reader);
						} catch (Exception ex) {
							// A file that cannot be read is reported and skipped, and the files
							// that did load remain usable.
							ex.printStackTrace();
						}
					});
				}

			} else {
				// Without the translation service no provider exists; getTranslator catches this
				// and caches an empty result.
				throw new Exception();
			}
			
		}
		private static String getBaseKey(AbstractTool a) {
			// Spaces are removed from the tool name, so "My Tool" and "MyTool" produce the same
			// keys.
			return a.getName().replace(" ", "");
		}
		private static String getBaseKey(AbstractTool a, ParameterDescriptor p ) {
			return getBaseKey(a) + "/" + p.getName();
		}
		public static String getKey(AbstractTool a, String propName) {
			return getBaseKey(a)+ "." + propName;
		}
		/**
		 * For example, parameter "p1" of tool "My Tool" with label gives "MyTool/p1.label".
		 */
		public static String getKey(AbstractTool a, ParameterDescriptor p, String propName) {
			return getBaseKey(a, p) + "." + propName;
		}
		public String readProperty(String key) {
			// Returns null for an absent key, which applyTranslation treats as "use the original
			// text".
			return props.getProperty(key);
		}
	}
	
	/**
	 * Resolves and caches the translator for a model file ID. A null map entry means the ID was
	 * never looked up, while an empty Optional means the lookup already failed.
	 */
	private static TranslationProvider getTranslator(String modelId) {
		Optional<TranslationProvider> cached = translators.get(modelId);
		if (cached == null) {
			ICacheService cacheService = E4InjectorHelper.getService(ICacheService.class);
			URI modelURI = cacheService.findResourceURIByFileId(modelId);
			IOverrideService overrideService = E4InjectorHelper.getService(IOverrideService.class);
			URI internalResourceURI = modelURI;
			// URIs outside the environment model are mapped through the override service before a
			// provider is built, so only the mapped URI can pass TranslationProvider's segment
			// check.
			if (internalResourceURI != null && !internalResourceURI.segment(1).equals("com.indy.environment")) {
				internalResourceURI = overrideService.getOverridenURI(internalResourceURI);
			}
			TranslationProvider provider = null;
			if (internalResourceURI != null) { 
				try {

					provider = new TranslationProvider(internalResourceURI);
				} catch (Exception e) {

					e.printStackTrace();
				}
			}
			
			// A null resource URI or a failed construction leaves provider null, which is cached
			// as an empty Optional.
			cached = Optional.ofNullable(provider);
			translators.put(modelId, cached);
		}
		// On an empty Optional get throws NoSuchElementException, which reaches the caller's catch
		// in applyTranslation.
		return cached.get();
	}

	
	private static final String DEFAULT_ACTION_CODE_16_ICON_PATH = "/com.indy.gmf.process.edit/icons/full/obj16/ActionCode.gif";
	private static final String DEFAULT_ACTION_CODE_32_ICON_PATH = "/com.indy.gmf.process.edit/icons/full/obj32/ActionCode.gif";
	private static final String DEFAULT_PROCESSREF_16_ICON_PATH = "/com.indy.gmf.process.edit/icons/full/obj16/ActionProcessRef.png";
	private static final String DEFAULT_PROCESSREF_32_ICON_PATH = "/com.indy.gmf.process.edit/icons/full/obj32/ActionProcessRef.png";
	/**
	 * Subclasses return one of the constant paths above: action definitions use the action-code
	 * pair and tool definitions use the process-reference pair.
	 */
	public abstract  String getDefaultSmallIconPath();
	public abstract String getDefaultLargeIconPath();
	public ProcessToolDescriptor(String fileID,
			String toolName,
			IconDescriptor smallIcon, IconDescriptor largeIcon
			) {
		// Both parts of the key are required; a null file ID or tool name fails here before any
		// state is set.
		Assert.isNotNull(fileID);
		Assert.isNotNull(toolName);
		this.key = new ProcessToolDescriptorKey(fileID, toolName);
		this.smallIcon = smallIcon;
		this.largeIcon = largeIcon;
	}


	public List<ParameterDescriptor> getParameters() {
		return parameters;
	}

	public List<MetadataLinkDescriptor> getMetaDatalinks() {
		return this.metaDatalinks;
	}

	public List<XslVariableDescriptor> getXslVariables() {
		return this.xslVariables;
	}

	public List<BindVariableDescriptor> getBindVariables() {
		return this.bindVariables;
	}

	
	public IconDescriptor getSmallIcon() {
		return smallIcon;
	}

	public IconDescriptor getLargeIcon() {
		return largeIcon;
	}

	@Override
	public IRegistryService.IRegistryKey getRegistrationKey() {		
		// Always the key built in the constructor, typed as the registry interface.
		return this.key;
	}


}
