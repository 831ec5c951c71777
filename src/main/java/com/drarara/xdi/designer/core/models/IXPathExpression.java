package com.drarara.xdi.designer.core.models;

/**
 * Holds only String constants and no methods. Most values are identical to their constant names
 * and are used as keys, so the string, not the Java name, is what gets matched. Changing a value
 * changes which key is looked up even if the constant keeps its name. There are a few exceptions
 * where value and name differ. INTERNAL_PRODUCT_REF is an XPath expression,
 * "ancestor-or-self::product[1]", that selects the nearest product element at or above the context
 * node. INTERNAL_MD_CONTAINER_NODE ends with an extra "_", so its value is longer than its name.
 * INTERNAL_CRITERIA_PREFIX ("INTERNAL_CRITERIA_") and INTERNAL_MDLINK_PREFIX ("INTERNAL_MDLINK_")
 * are prefixes that end in "_" and are meant to be followed by a further name. For example,
 * INTERNAL_CRITERIA_PREFIX + "X" gives "INTERNAL_CRITERIA_X".
 */
public interface IXPathExpression {
	/**
	 * Détermine s'il on doit ajouter un message d'avertissement lors de l'utilisation d'un filtre en GUI
	 * 
	 */
	String ADD_WARNING_ON_FILTER_GUI = "ADD_WARNING_ON_FILTER_GUI"; //$NON-NLS-1$


	/**
	 * Détermine s'il on doit ajouter un message d'avertissement lors de l'utilisation d'une transformation en GUI
	 * 
	 */
	String ADD_WARNING_ON_TRANSFORM_GUI = "ADD_WARNING_ON_TRANSFORM_GUI"; //$NON-NLS-1$

	/**
	 * Défini l'endroit où le filtre doit apparaître par défaut dans le mapping editor
	 * 
	 */
	String DEFAULT_FILTER_LOCATION_GUI = "DEFAULT_FILTER_LOCATION_GUI"; //$NON-NLS-1$

	/**
	 * Permet de définir ce qui doit être noté comme séparateur de champ
	 */
	String FIELD_SEPARATOR_GUI = "FIELD_SEPARATOR_GUI"; //$NON-NLS-1$

	/**
	 * Définit si l'on possède le support du filtre dans l'interface graphique du mapping editor
	 * 
	 */
	String HAS_FILTER_CAPABILITY_GUI = "HAS_FILTER_CAPABILITY_GUI"; //$NON-NLS-1$

	/**
	 * Définit si l'on possède le support du join dans l'interface graphique du mapping editor
	 * 
	 */
	String HAS_JOIN_CAPABILITY_GUI = "HAS_JOIN_CAPABILITY_GUI"; //$NON-NLS-1$

	/**
	 * Définit si l'on possède le support de la transformation dans l'interface graphique du mapping editor
	 * 
	 */
	String HAS_TRANSFORM_CAPABILITY_GUI = "HAS_TRANSFORM_CAPABILITY_GUI"; //$NON-NLS-1$

	/**
	 * Définit si l'on possède le support du store dans l'interface graphique du mapping editor
	 * 
	 */
	String HAS_WORKSPACE_CAPABILITY_GUI = "HAS_WORKSPACE_CAPABILITY_GUI"; //$NON-NLS-1$

	/**
	 * Code produit interne utilisé en GUI
	 * 
	 */
	String INTERN_PRODUCT_CODE_GUI = "INTERN_PRODUCT_CODE_GUI"; //$NON-NLS-1$


	/**
	 * Permet d'indiquer pour un objet interne, un connecteur utilisé en mapping (target).
	 * 
	 */
	String INTERNAL_MAPPING_CONNECTION_REF = "INTERNAL_MAPPING_CONNECTION_REF"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer pour un objet interne, si la colonne ou l'objet est sensible à la casse.
	 * 
	 */
	String INTERNAL_IS_CASE_SENSITIVE = "INTERNAL_IS_CASE_SENSITIVE";

	/**
	 * Permet d'indiquer pour un objet interne, un référence vers les mdFields, servant aux colonnes de cet objet.
	 * 
	 */
	String INTERNAL_MAPPING_FIELDS_REF = "INTERNAL_MAPPING_FIELDS_REF"; //$NON-NLS-1$

	/**
	 * Détermine le template pour la colonne de la table virtuelle. En noSQL, peut être modifié pour des similitudes. Seule l'intype et l'outtype est changé. Le reste doit être obligatoirement identique
	 * 
	 */
	String INTERNAL_OBJECT_DELIMITER_MASK = "INTERNAL_OBJECT_DELIMITER_MASK"; //$NON-NLS-1$

	/**
	 * Permet de paramétrer le boundary sur la table
	 * 
	 */
	String INTERNAL_OBJECT_DELIMITER_REGEXP = "INTERNAL_OBJECT_DELIMITER_REGEXP"; //$NON-NLS-1$

	/**
	 * Collection d'attributs permettant de configurer la colonne de la table virtuelle 
	 * 
	 */
	String INTERNAL_OBJECT_MASK = "INTERNAL_OBJECT_MASK"; //$NON-NLS-1$
	
	
	/**
	 * Permet d'indiquer si l'objet est une clé.
	 * 
	 */
	String INTERNAL_USE_AS_KEY = "INTERNAL_USE_AS_KEY"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer si l'on doit afficher une erreur à la compilation si la source n'est pas connexe entre elle (des jointure cartésienne sont autorisé).
	 * 
	 */
	String IS_DISJOINTED_SRC_DATASET_ERROR = "IS_DISJOINTED_SRC_DATASET_ERROR"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer si l'on doit afficher un warning à la compilation si la source n'est pas connexe entre elle (des jointure cartésienne sont autorisé).
	 * 
	 */
	String IS_DISJOINTED_SRC_DATASET_WARNING = "IS_DISJOINTED_SRC_DATASET_WARNING"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer la référence à la technologie que l'on utilise. La valeur de la référence correspond à celle placé dans un ICdcAcceleratorCustomPage
	 * 
	 */
	String TECH_CODE = "TECH_CODE"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer la référence au moteur d'exécution que l'on utilise. La valeur de la référence correspond à celle placé dans un ICdcAcceleratorCustomPage
	 * 
	 */
	String PRODUCT_REF = "PRODUCT_REF"; //$NON-NLS-1$
	
	/**
	 * Permet d'indiquer la méthode de réversion à utiliser pour une requête
	 * 
	 */
	String INTERNAL_QUERY_REVERSE_METHOD = "INTERNAL_QUERY_REVERSE_METHOD"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer la méthode de transformation du champ cible.
	 * 
	 */
	String EXPRESSION = "EXPRESSION"; //$NON-NLS-1$

	
	/**
	 * Référence à l'objet de type Product dans un contexte de programmation
	 * 
	 */
	String INTERNAL_PRODUCT_REF = "ancestor-or-self::product[1]"; //$NON-NLS-1$

	/**
	 * Indique si le type de join demandé est un left inner-join.
	 * 
	 */
	String INTERNAL_SHOW_LEFT_INNER_JOIN_DECORATION = "INTERNAL_SHOW_LEFT_INNER_JOIN_DECORATION"; //$NON-NLS-1$

	/**
	 * Indique l'erreur à afficher lors du loaset direct, si les tables sont dans des datastore / connexions différentes
	 * 
	 */
	String INTERNAL_ERROR_LOADSET_NO_DIRECT_PATH = "INTERNAL_ERROR_LOADSET_NO_DIRECT_PATH"; //$NON-NLS-1$

	
	/**
	 * Permet de déclarer le type de wizard de création de mapping que l'on va afficher.
	 * 
	 */
	String INTERNAL_MAPPING_TYPE = "INTERNAL_MAPPING_TYPE"; //$NON-NLS-1$

	/**
	 * Liste des fonctions RDBMS associées au support et qui doivent être disponible par ce profil.
	 * 
	 */
	String INTERNAL_RDBMS_FUNCTION_LIST = "INTERNAL_RDBMS_FUNCTION_LIST"; //$NON-NLS-1$
	

	/**
	 * Détermine si le field doit être obligatoire lors de son ajout / modification.
	 * 
	 */
	String INTERNAL_MAPPING_INFO_MANDATORY = "INTERNAL_MAPPING_INFO_MANDATORY"; //$NON-NLS-1$

	/**
	 * Définit le code technologique du type associé à la colonne de la table virtuelle.
	 * ex:  STRING 
	 * 
	 */
	String INTERNAL_MAPPING_INFO_TYPE = "INTERNAL_MAPPING_INFO_TYPE"; //$NON-NLS-1$

	/**
	 * Déclare la taille lors de la création de la GUI du field.
	 * 
	 */
	String INTERNAL_MAPPING_INFO_SIZE = "INTERNAL_MAPPING_INFO_SIZE"; //$NON-NLS-1$

	/**
	 * Déclare la précision lors de la création de la GUI du field.
	 * 
	 */
	String INTERNAL_MAPPING_INFO_PRECISION = "INTERNAL_MAPPING_INFO_PRECISION"; //$NON-NLS-1$

	/**
	 * Permet de définir que l'on utilise la nouvelle version du reverse de XSD.
	 * 
	 */
	String INTERNAL_XSD_REVERSE_VERSION = "INTERNAL_XSD_REVERSE_VERSION"; //$NON-NLS-1$
	
	/**
	 * Indique pour les paramètres professionnels, quels pages peuvent utiliser ces critères.
	 * 
	 */
	String INTERNAL_CRITERIA_COMPATIBLE_TECH_LIST = "INTERNAL_CRITERIA_COMPATIBLE_TECH_LIST"; //$NON-NLS-1$
	
	
	/**
	 * Permet d'indiquer pour une partie technique, que l'on veut avoir une rubrique Properties, et d'indiquer la référence du manager.
	 * 
	 */
	String INTERNAL_PROPERTIES_REF = "INTERNAL_PROPERTIES_REF"; //$NON-NLS-1$

	/**
	 * Permet de surcharger le comportement par défaut de la flèche d'ajout de propriété.
	 * 
	 */
	String INTERNAL_EXTRA_PROPERTIES = "INTERNAL_EXTRA_PROPERTIES"; //$NON-NLS-1$
	
	/**
	 * Permet de signaler que l'on souhaite afficher une erreur lorsque les sources totalement disjointed ont un ancêtre commun qui impose de les reconnecter.
	 * 
	 */
	String INTERNAL_SHOW_ERROR_WHEN_DISJOINTED_SRC_HAVE_COMMON_MAPPED_ANCESTOR = "INTERNAL_SHOW_ERROR_WHEN_DISJOINTED_SRC_HAVE_COMMON_MAPPED_ANCESTOR"; //$NON-NLS-1$

	/**
	 * Permet de signaler que l'on utilise les champs normalisés.
	 * 
	 */
	String INTERNAL_STAGE_FIELD_LEVEL = "INTERNAL_STAGE_FIELD_LEVEL"; //$NON-NLS-1$
	

	/**
	 * Permet de signaler que l'on utilise le template des champs normalisé qu'il faudra utiliser.
	 * 
	 */
	String INTERNAL_STAGE_FIELD_TYPE = "INTERNAL_STAGE_FIELD_TYPE"; //$NON-NLS-1$
	

	/**
	 * Permet de signaler que l'on utilise le template des champs normalisé qu'il faudra utiliser sur les fils.
	 * 
	 */
	String INTERNAL_STAGE_FIELD_VALID_TYPE = "INTERNAL_STAGE_FIELD_VALID_TYPE"; //$NON-NLS-1$
	

	/**
	 * Permet de signaler si la gestion de hiérarchie est permise en champ misc.
	 * 
	 */
	String INTERNAL_SUPPORT_MANUAL_HIERARCHY = "INTERNAL_SUPPORT_MANUAL_HIERARCHY"; //$NON-NLS-1$
	

	/**
	 * Permet de nommer définir le nom d'un objet du mapping editor lors de sa création
	 * 
	 */
	String INTERNAL_MAPPING_OBJECT_NAME = "INTERNAL_MAPPING_OBJECT_NAME"; //$NON-NLS-1$
	

	/**
	 * Permet de sauvegarder le tooltip / liabel des nodes custom.
	 * 
	 */
	String INTERNAL_NODE_NAME_TOOLTIP = "INTERNAL_NODE_NAME_TOOLTIP"; //$NON-NLS-1$
		
	/**  
	 * Permet de savoir si master data node est un containeur ou non
	 * 
	 */	
	String INTERNAL_MD_CONTAINER_NODE = "INTERNAL_MD_CONTAINER_NODE_"; //$NON-NLS-1$
	
	/**
	 * Permet de signaler qu'il n'y a pas de changement de namespace impossible lors du déplacement d'objet.
	 * 
	 */
	String INTERNAL_MD_MOVE_ALLOWED = "INTERNAL_MD_MOVE_ALLOWED"; //$NON-NLS-1$
	

	/** 
	 * Permet de savoir a partir de quels champs on stocke la normalization 
	 * l'id correspondant a l'id du node stageFieldContainer dans la FF definie dans motherBranch.ffd 
	 * 
	 */	
	String BUILD_STAGE_FIELD_CONTAINER_LEVEL = "BUILD_STAGE_FIELD_CONTAINER_LEVEL";
	
	/** 
	 * Permet de savoir a partir de quels champs on stocke la normalization
	 * l'id correspondant a l'id du node stageField dans la FF definie dans motherBranch.ffd
	 */	
	String BUILD_STAGE_FIELD_LEVEL = "BUILD_STAGE_FIELD_LEVEL";
	
	/** 
	 * Permet de build une arbo de FC en GUI d'apres une liste de mdFields
	 */	
	String INTERNAL_EXTRA_FIELDS = "INTERNAL_EXTRA_FIELDS";

	/**
	 * Permet d'ajouter un stage fields sur un datastore
	 */
	String INTERNAL_EXTRA_FIELDS_ALLOWED_ON_DATASTORE = "INTERNAL_EXTRA_FIELDS_ALLOWED_ON_DATASTORE";

	/** 
	 * Permet de lier un objet a un objet PPM
	 */	
	String INTERNAL_TEMPLATE_MDREF = "INTERNAL_TEMPLATE_MDREF";

	/** 
	 * Permet de sauvegarder le calcul d'une exception du parser (plus unique, et du coup plus cyclique!)
	 * Doit être connecté à une fonction de type calcul :
	 * type="calculation"
	 * 
	 */	
	String INTERNAL_EXPRESSION_PARSER = "INTERNAL_EXPRESSION_PARSER";	

	/**
	 * Permet de signaler ce qu'il faut faire, en terme d'accès DBMD, lorsque l'on fait le reverse des colonnes d'une table.
	 */
	String INTERNAL_REVERSE_DBMD_COLUMN_ACCESS_MODE = "INTERNAL_REVERSE_DBMD_COLUMN_ACCESS_MODE"; //$NON-NLS-1$

	/**
	 * Permet d'indiquer la façon de résoudre le lien entre les mdLinks par les objets DBMD. Si la valeur est true, c'est comme si l'on cochait la colonne natif. Si la valeur est true, cela rajoute un mdLink de champ vers colonne.
	 */
	String INTERNAL_NATIVE_MDLINK_RESOLUTION= "INTERNAL_NATIVE_MDLINK_RESOLUTION"; //$NON-NLS-1$ 
	

	/**
	 * Permet d'obtenir la classe d'accès aux références indiquée en paramètres
	 */	
	String  INTERNAL_UPDATE_KEY_REF_PROVIDER = "INTERNAL_UPDATE_KEY_REF_PROVIDER";
	
	/**
	 * Permet de stocker le contenu de la clé de mise à jour pour la rendre accessible via XDG
	 */	
	String  INTERNAL_UPDATE_KEY_REF_CONTENT = "INTERNAL_UPDATE_KEY_REF_CONTENT";
	
	
	/**
	 * Permet d'identifier le module source pour lequel ce contenu a été généré.
	 */	
	String INTERNAL_MODULE = "INTERNAL_MODULE";
	
	/**
	 * Permet de signaler le nom de l'attribut de l'id du noeud mère dans le namespace module 
	 */	  
	String INTERNAL_BASE_MODULE = "INTERNAL_BASE_MODULE";
	
	/**
	 * Permet de signaler le handling de la normalization en fonction de la branche du noeud :  champ siblings de managment / champ siblings classiques / descendant de contexte  
	 */	   
	String INTERNAL_MODULE_ATTRIBUTE_NAME = "INTERNAL_MODULE_ATTRIBUTE_NAME";
	
	/**
	 * Permet de builder la liste des FF possible pour les champs normalisé d'un déclaration 
	 */	
    String INTERNAL_SUPPORT_EXTRA_FIELD_USAGE_ON_WORK = "INTERNAL_SUPPORT_EXTRA_FIELD_USAGE_ON_WORK";
    
    /**
	 * Permet de donner la liste des éléments référençable dans l'interface (source / cible) par ordre croissant. Les élements ayant une clé commune sont ajouté par défaut.
	 */	
    String INTERNAL_REFERENCEABLE_REGISTRY = "INTERNAL_REFERENCEABLE_REGISTRY";
  
  	/**
	 * Permet de fouir dans le module toutes les occurence de credential . Opération qui permet à la fois de lister mais aussi de modifier pour déplacer.
	 */	
  	String INTERNAL_AVAILABLE_GOOGLE_CREDENTIALS_REF ="INTERNAL_AVAILABLE_GOOGLE_CREDENTIALS_REF";

  	/**
	 * Permet de fouir dans le module toutes les occurence de security token . Opération qui permet à la fois de lister mais aussi de modifier pour déplacer.
	 */	
  	String INTERNAL_AVAILABLE_SECURITY_CREDENTIALS_REF = "INTERNAL_AVAILABLE_SECURITY_CREDENTIALS_REF";
	
  	/**
	 * Permet de fouir dans le module toutes les occurence de proxy . Opération qui permet à la fois de lister mais aussi de modifier pour déplacer.
	 */	
  	String INTERNAL_AVAILABLE_PROXY_REF = "INTERNAL_AVAILABLE_PROXY_REF"; 
  	
  	/**
	 * Permet de fouir dans le module toutes les occurence de keystore/truststore . Opération qui permet à la fois de lister mais aussi de modifier pour déplacer.
	 */	  
  	String INTERNAL_AVAILABLE_KEYSTORE_TRUSTSTORE_REF = "INTERNAL_AVAILABLE_KEYSTORE_TRUSTSTORE_REF";

  	/**
	 * Permet de fouir dans le module toutes les occurence de authentication  . Opération qui permet à la fois de lister mais aussi de modifier pour déplacer.
	 */	  
  	String INTERNAL_AUTHENTICATION_TYPE = "INTERNAL_AUTHENTICATION_TYPE";
  	  
  	/**
	 * Permet de stocker des critères sur un élément artificiel.
	 */	  
  	String INTERNAL_CRITERIA_PREFIX = "INTERNAL_CRITERIA_";

  	
  	/**
	 * Permet de stocker l'extra data en indiquant le(s) fichier(s) concerné(s) par la donnée du champ extra data
	 */	  
  	String INTERNAL_XDG_HARVESTING_HINT_SOURCE_REFS = "INTERNAL_XDG_HARVESTING_HINT_SOURCE_REFS";
  	
  	/**
	 * Permet de stocker l'extra data en indiquant l'ensemble des mots réservés à un langage / architecture
	 */	  
  	String INTERNAL_RESERVED_WORDS = "INTERNAL_RESERVED_WORDS";
  	
  	/**
	 * Permet de stocker un critère.
	 */	  
  	String INTERNAL_MDLINK_PREFIX = "INTERNAL_MDLINK_";
}
