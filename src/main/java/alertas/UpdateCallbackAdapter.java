/*
 * Forwards the end of an UPDATE task to the completion callback.
 */
package alertas;

class UpdateCallbackAdapter implements UpdateListener
{
	final AlertNotifier view;
	final AlertCallback done;



	UpdateCallbackAdapter(AlertNotifier view, AlertCallback done)
	{
		this.view = view;
		this.done = done;
	}



	@Override
	public void onUpdated()
	{
		this.done.onComplete();
	}
}
