/*
 * Pointer input handler that, for each pointer scope, builds a press tracker over the shared
 * gesture state and a wrapper for the release callback, and runs both in one DownloadCoroutine
 * through Results.execute. invoke returns COROUTINE_SUSPENDED when that work suspends and Unit
 * otherwise.
 */
package unnamed;

import androidx.compose.ui.input.pointer.PointerInputEventHandler;

public final class PointerInputHandler implements PointerInputEventHandler {
   public final ScopeOwner scope;
   public final SuspendCallback onPress;
   public final GestureState gestureState;
   public final SuspendCallback onRelease;

   public PointerInputHandler(ScopeOwner scope, SuspendCallback onPress, GestureState gestureState, SuspendCallback onRelease) {
      this.scope = scope;
      this.onPress = onPress;
      this.gestureState = gestureState;
      this.onRelease = onRelease;
   }

   @Override
   public final Object invoke(PointerEventScope pointerInputScope, Continuation $completion) {
      GestureTracker tracker = new GestureTracker(this.scope, this.onPress, this.gestureState, null);
      CallbackWrapper releaseCallback = new CallbackWrapper(this.onRelease, 10);
      CoroutineDispatcher dispatcher = Dispatchers.Default;
      ScopeWrapper scopeWrapper = new ScopeWrapper(pointerInputScope);
      Object outcome = Results.execute($completion, new DownloadCoroutine(pointerInputScope, tracker, releaseCallback, scopeWrapper, null, 8));
      Unit unit = Unit.INSTANCE;
      CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
      // Any result other than the suspend marker is collapsed to Unit, so the caller never sees
      // the coroutine's own return value.
      if (outcome != suspended) {
         outcome = unit;
      }
      if (outcome == suspended) {
         return outcome;
      }
      return unit;
   }
}
