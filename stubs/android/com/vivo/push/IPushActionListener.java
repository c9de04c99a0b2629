// Stand-in for vivo push's action listener, outside code that is not served here; the push code implements none of its
// callbacks, and no vivo service calls them here.
package com.vivo.push;

public interface IPushActionListener {
}
