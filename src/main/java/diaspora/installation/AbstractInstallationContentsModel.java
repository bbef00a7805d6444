package diaspora.installation;

import diaspora.DiasporaContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A module type of an installation whose built modules are handed out to the contents built in
 * them (factories, facilities, equipment) by checkAllocation; each of the contents then
 * constructs up to its allocation.
 */
public abstract class AbstractInstallationContentsModel<T extends Extendable> extends AbstractInstallationGenericModel
{
	/**
	 * This flag is reset by init, so the contents are recovered only once after each init.
	 */
	private boolean contentsRecovered = false;

	protected abstract List<T> getContents();

	protected abstract void initContent(T content, DiasporaContext context, Installation installation);

	protected abstract void recoverContent(T content);

	protected abstract boolean isContentComplete(T content);

	protected abstract boolean isContentSuspended(T content);

	protected abstract long getContentAllocatedModules(T content);

	protected abstract void updateContentAllocatedModules(T content, long allocatedModules);

	protected abstract void destroyContentModules(T content, long modulesDestroyed);

	@Override
	public void init(DiasporaContext context, Installation installation)
	{
		super.init(context, installation);
		contentsRecovered = false;
		for(T content : getContents())
			initContent(content, context, installation);
	}

	@Override
	public void recover()
	{
		super.recover();
		// Like the module construction, the contents are recovered once per init.
		if(contentsRecovered)
			return;
		contentsRecovered = true;
		// The list is copied, so a content's recovery may change the contents without disturbing
		// the loop.
		for(T content : new ArrayList<T>(getContents()))
			recoverContent(content);
	}

	/**
	 * True once all the contents are built to their specified size.
	 */
	protected boolean areContentsComplete()
	{
		for(T content : getContents())
		{
			// A content is complete only when its built modules equal its specification, so one
			// built past its specification also counts as incomplete.
			if(!isContentComplete(content) || content.getModules() != content.getSpecifiedModules())
				return false;
		}
		return true;
	}

	/**
	 * Hands built modules that none of the contents holds yet to contents whose allocation is
	 * short of their specification. Contents with construction suspended first give back the
	 * allocation they have not built on.
	 */
	public void checkAllocation()
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Nothing is allocated before init or after the installation is destroyed.
			if(installation == null || installation.isDestroyed())
				return;
			for(T content : getContents())
			{
				// For example, 8 allocated with 5 built drops to 5, which frees 3.
				if(isContentSuspended(content) && getContentAllocatedModules(content) > content.getModules())
					updateContentAllocatedModules(content, content.getModules());
			}
			// For example, 20 modules with contents holding 6 and 9 leaves 5 free. Contents
			// earlier in the list are served first.
			long free = modules - getContentsAllocatedModules();
			for(T content : getContents())
			{
				if(free <= 0L)
					break;
				if(isContentSuspended(content))
					continue;
				final long wanted = content.getSpecifiedModules() - getContentAllocatedModules(content);
				if(wanted > 0L)
				{
					final long granted = Math.min(wanted, free);
					updateContentAllocatedModules(content, getContentAllocatedModules(content) + granted);
					free -= granted;
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	private long getContentsAllocatedModules()
	{
		long total = 0L;
		for(T content : getContents())
			total += Math.max(content.getModules(), getContentAllocatedModules(content));
		return total;
	}

	/**
	 * Newly built modules can be handed to the contents at once.
	 */
	@Override
	protected void fireModulesUpdated()
	{
		checkAllocation();
	}

	/**
	 * Only modules none of the contents holds may be deconstructed.
	 */
	@Override
	protected long getMaxDeconstruct()
	{
		return modules - getContentsAllocatedModules();
	}

	/**
	 * Modules none of the contents holds are lost first; the rest is taken from the contents in
	 * proportion to their size, rounding up.
	 */
	@Override
	public void destroyModules(long modulesDestroyed)
	{
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			if(modulesDestroyed <= 0)
				return;
			modulesDestroyed = Math.min(modules, modulesDestroyed);
			// For example, with 20 modules and 15 held, destroying 8 takes the 5 free ones first
			// and then 3 from the contents.
			long fromContents = modulesDestroyed - Math.max(0L, modules - getContentsAllocatedModules());
			long contentModules = 0L;
			for(T content : getContents())
				contentModules += content.getModules();
			// With no built content modules, nothing is taken from the contents.
			if(fromContents > 0L && contentModules > 0L)
			{
				long remaining = fromContents;
				for(T content : new ArrayList<T>(getContents()))
				{
					if(remaining <= 0L)
						break;
					// For example, taking 3 from contents of 6 and 9 takes ceil(1.2) = 2 from the
					// first and then 1 from the second. The cap at remaining stops the rounding up
					// from taking more than fromContents.
					final long share = Math.min(remaining, Math.min(content.getModules(),
						(long) Math.ceil((double) fromContents * content.getModules() / contentModules)));
					if(share > 0L)
					{
						destroyContentModules(content, share);
						remaining -= share;
					}
				}
			}
			incModules(-modulesDestroyed);
		}
		finally
		{
			lock.unlock();
		}
	}
}
