/*
 * Double dispatch: each node's accept calls the overload for its own type, so leaves get one visit
 * and wrappers get an enter and a leave around their children.
 */
package com.solviren.android.labels.layout;

/** Walks a layout tree: composites and decorators are entered and left, quads are visited. */
public interface ILayoutVisitor {
    void visit(QuadNode node);

    void visitEnter(CompositeNode node);

    void visitEnter(CollisionDecorator node);

    void visitEnter(TextDecorator node);

    void visitLeave(CompositeNode node);

    void visitLeave(CollisionDecorator node);

    void visitLeave(TextDecorator node);
}
