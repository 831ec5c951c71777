/*
 * Merges new EObjects into an existing EList by name, as a recording command. The constructor
 * marks every old object for deletion. Execution then unmarks each old object whose name matches a
 * new one, and appends each new object that has no match. Afterwards getParamToDelete holds the
 * old objects that are absent from the new list.
 */
package com.drarara.xdi.designer.core.models;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.transaction.RecordingCommand;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class UpdateListCommand extends RecordingCommand {

   private ArrayList<EObject> objectsToDelete = new ArrayList<EObject>();

   private EList<EObject> oldObjects;

   private List<EObject> newObjects;
   private EStructuralFeature nameFeature;

   public ArrayList<EObject> getParamToDelete() {
      return objectsToDelete;
   }

   @Override
   public void dispose() {
      this.objectsToDelete = null;
      this.oldObjects = null;
      this.newObjects = null;
      this.nameFeature = null;
      super.dispose();
   }

   @SuppressWarnings("unchecked")
   public UpdateListCommand(TransactionalEditingDomain domain, EObject parent,
         EList<EObject> oldObjects, List<EObject> newObjects,
         EStructuralFeature nameFeature,
         List<EStructuralFeature> featuresToUpdate) {
      super(domain);
      this.oldObjects = oldObjects;
      this.objectsToDelete.addAll(oldObjects);
      this.newObjects = newObjects;
      this.nameFeature = nameFeature;
   }

   @Override
   protected void doExecute() {
      executeWithoutTransaction();
   }

   /**
    * Adds the new objects whose name is not already in the old list, and keeps
    * the matching old objects out of the objects to delete.
    */
   @SuppressWarnings({ "cast", "unchecked" })
   public void executeWithoutTransaction() {
      // The loop reads a snapshot because oldObjects grows inside it. Objects appended earlier are
      // not in the snapshot, so new objects that share a name are all appended.
      List<EObject> copy = new ArrayList<EObject>();
      copy.addAll(this.oldObjects);
      for (EObject newObject : this.newObjects) {
         String newName = (String) newObject.eGet(nameFeature);
         boolean exist = false;
         for (EObject oldObject : copy) {
            String oldName = (String) oldObject.eGet(nameFeature);
            // Null names never match, so a new object with a null name is always appended.
            // Example: old [a,b] and new [b,c] appends c and leaves [a] to delete.
            if (newName != null && oldName != null && oldName.equals(newName)) {
               exist = true;
               this.objectsToDelete.remove(oldObject);
            }
         }
         if (!exist) {
            oldObjects.add(newObject);
         }
      }

   }

}
