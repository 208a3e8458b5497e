/*
 * Modifier element that carries a key function into a KeyNode: newNode builds a node holding the
 * key, and updateNode replaces the key on an existing node. Equality is by identity of the key
 * function and hashCode uses that function's hash, so equal elements always hash alike.
 */
package unnamed;

final class NodeReference extends NodeElement {
   public final Function1 key;

   public NodeReference(Function1 key) {
      this.key = key;
   }

   @Override
   public final ModifierNode newNode() {
      KeyNode node = new KeyNode();
      node.key = this.key;
      return node;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other instanceof NodeReference) {
         Function1 otherKey = ((NodeReference)other).key;
         return this.key == otherKey;
      } else {
         return false;
      }
   }

   @Override
   public final void updateNode(ModifierNode node) {
      ((KeyNode)node).key = this.key;
   }

   @Override
   public final int hashCode() {
      return this.key.hashCode();
   }
}
