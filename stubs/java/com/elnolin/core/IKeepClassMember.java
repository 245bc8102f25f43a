// Stand-in for the maker's marker interface com.elnolin.core.IKeepClassMember (outside this
// project), which marks classes whose members must survive code shrinking.
package com.elnolin.core;

public interface IKeepClassMember {
}
