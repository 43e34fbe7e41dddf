// Stand-in for the component framework's Component (a registered component description).
package component;

public final class Component {
}
