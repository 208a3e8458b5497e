/*
 * Subscriber that forwards start, stop, next and error calls to a wrapped Observer, wrapping each
 * payload in PayloadWrapper on the way. Its active flag starts as the delegate's and, after
 * updateEnabled, is true only while both enabled and the delegate's active flag were true.
 */
package unnamed;

public final class ObservableSubscriber extends SubscriptionBase {
    public final Observer delegate;
    public boolean enabled;


    public ObservableSubscriber(Observer delegate, Subscriber subscriber) {
        super();
        this.subscriber = subscriber;
        this.active = delegate.active;
        this.delegate = delegate;
        this.enabled = true;
    }

    @Override
    public void start() {
        this.delegate.start();
    }

    @Override
    public void stop() {
        this.delegate.stop();
    }

    @Override
    public void onNext(Payload payload) {
        this.delegate.onNext(new PayloadWrapper(payload));
    }


    public void updateEnabled(boolean enabled) {
        this.enabled = enabled;
        // delegate.active is read once here, so a later change in the delegate is only reflected
        // on the next updateEnabled call.
        this.setActive(enabled && this.delegate.active);
    }

    @Override
    public void onError(Payload error) {
        this.delegate.onError(new PayloadWrapper(error));
    }


}
