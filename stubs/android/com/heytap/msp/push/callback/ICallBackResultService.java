// Stand-in for the Heytap push result callback, outside code that is not served here; the push code implements none of
// its callbacks, and no Heytap service calls them here.
package com.heytap.msp.push.callback;

public interface ICallBackResultService {
}
