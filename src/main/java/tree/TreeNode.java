/*
 * Specializes the Swing mutable tree node so that getParent returns this type, sparing callers a
 * cast when they walk up a menu tree.
 */
package tree;

import javax.swing.tree.DefaultMutableTreeNode;

//---------------------------------------------------------------------------
// TreeNode
//---------------------------------------------------------------------------
/**
 * Knoten eines Baums (Menue-Baum), mit Eltern-Knoten als TreeNode.
 */
public class TreeNode extends DefaultMutableTreeNode
{
  // ------------------------------------------------------------
  // Konstruktoren
  // ------------------------------------------------------------
  public TreeNode(Object userObject)
  {
    super(userObject);
  }

  // ------------------------------------------------------------
  // getParent
  // ------------------------------------------------------------
  @Override
  public TreeNode getParent()
  {
    // The cast throws ClassCastException if the parent is a node of another type, so every node in
    // such a tree must be a TreeNode.
    return (TreeNode) super.getParent();
  }
}
