package soldavan.slots;

import com.mojang.logging.LogUtils;

import soldavan.SoldavanConfig;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.SubscribeEventListener;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventListener;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;

/**
 * An {@link IEventBus} that wraps every listener registered through it. When an entity event is
 * posted for a living entity wearing a fusion, a mod's listener is run once per view that
 * {@link SmartSlots} reports for that mod, each run inside a {@link ViewPin} for that mod and view.
 */
public final class MultiViewBus implements IEventBus {
	private static final Logger LOG = LogUtils.getLogger();
	private static final String OWN_MOD_ID = "soldavan";

	private final IEventBus delegate;
	/**
	 * Maps each registered target (a consumer or a register() argument) to the wrappers placed on
	 * the delegate. The delegate only knows the wrappers, so unregister needs this map to find
	 * them.
	 */
	private final Map<Object, List<Wrapper<?>>> wrappers = new ConcurrentHashMap<>();

	public MultiViewBus(IEventBus delegate) {
		this.delegate = delegate;
	}

	// Listeners
	@Override
	public <T extends Event> void addListener(Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, false, consumer);
	}

	@Override
	public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, false, eventType, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
		addListener(priority, false, consumer);
	}

	public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
		addListener(priority, false, eventType, consumer);
	}

	/** Add a listener for the specific event type */
	public <T extends Event> void addListener(boolean receiveCancelled, Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, receiveCancelled, consumer);
	}

	/** Add a listener for the specific event type */
	public <T extends Event> void addListener(boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
		addListener(EventPriority.NORMAL, receiveCancelled, eventType, consumer);
	}

	/** Add a listener for the specific event type */
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) {
		addListener(priority, receiveCancelled, eventClassOf(consumer), consumer);
	}

	/** Add a listener for the specific event type */
	@Override
	public <T extends Event> void addListener(
			EventPriority priority,
			boolean receiveCancelled,
			Class<T> eventType,
			Consumer<T> consumer) {
		// The consumer's own class stands in as owner class for mod lookup. The consumer is kept
		// as label so toString shows the listener, not the wrapper.
		final Wrapper<T> wrapper = new Wrapper<>(consumer, consumer.getClass(), receiveCancelled, consumer);
		delegate.addListener(priority, receiveCancelled, eventType, wrapper);
		// Adding the same consumer again adds a second wrapper to its list. unregister removes
		// them all together.
		wrappers.computeIfAbsent(consumer, k -> new CopyOnWriteArrayList<Wrapper<?>>()).add(wrapper);
	}

	/**
	 * Resolves the event type of a listener from the generic argument of its consumer class.
	 */
	private static <T extends Event> Class<T> eventClassOf(Consumer<T> consumer) {
		Class<?> type = TypeResolver.resolveRawArgument(Consumer.class, consumer.getClass());
		// Unknown means the generic argument could not be recovered from the consumer class, so no
		// event type can be registered.
		if (type == TypeResolver.Unknown.class) {
			LOG.error("Failed to resolve handler for \"{}\"", consumer);
			throw new IllegalStateException("Failed to resolve consumer event type: " + consumer);
		} else if (type == Event.class) {
			LOG.warn(
					"Attempting to add a Lambda listener with computed generic type of Event. Are you sure this is what you meant? NOTE : there are complex lambda forms where the generic type information is erased and cannot be recovered at runtime.");
		}
		@SuppressWarnings("unchecked")
		Class<T> cast = (Class<T>) type;
		return cast;
	}

	/** Register a static or instance class for listener discovery */
	public void register(Object target) {
		// Skip targets that are already registered.
		if (wrappers.containsKey(target)) {
			// A repeat register() of the same target is ignored rather than adding its listeners
			// twice.
			return;
		}
		if (target.getClass() == Method.class) { // Static Methods
			var m = (Method) target;
			if (!Modifier.isStatic(m.getModifiers()))
				throw new IllegalArgumentException("Method passed to register() must be static: " + m);
			if (!m.isAnnotationPresent(SubscribeEvent.class))
				throw new IllegalArgumentException("Method passed to register() must be annotated with @SubscribeEvent: " + m);
			// Static methods
			registerListener(target, m, m.getDeclaringClass());
		} else { // A class (static listeners) or an instance (instance listeners)
			// If a Class is passed, every @SubscribeEvent method must be static. If an instance is
			// passed, every one must be non-static. A mismatch throws rather than being skipped.
			boolean skipStatic = target.getClass() == Class.class;
			Class<?> cls = skipStatic ? (Class<?>) target : target.getClass();
			// Runs before any listener is added, so a rejected supertype leaves nothing
			// registered.
			checkSupertypes(cls, cls);
			int found = 0;
			for (var method : cls.getDeclaredMethods()) {
				if (method.isAnnotationPresent(SubscribeEvent.class)) {
					if (Modifier.isStatic(method.getModifiers()) != skipStatic) {
						if (skipStatic)
							throw new IllegalArgumentException(
									"""
											Expected @SubscribeEvent method %s to be static
											because register() was called with a class type.
											Either make the method static, or call register() with an instance of %s.
											""".formatted(
											method,
											cls));
						else
							throw new IllegalArgumentException(
									"""
											Expected @SubscribeEvent method %s to NOT be static
											because register() was called with an instance type.
											Either make the method non-static, or call register(%s.class).
											""".formatted(
											method,
											cls.getSimpleName()));
					} else {
						registerListener(target, method, cls);
						found++;
					}
				}
			}
			if (found == 0) {
				throw new IllegalArgumentException(
						"""
								%s has no @SubscribeEvent methods, but register was called anyway.
								The event bus only recognizes listener methods that have the @SubscribeEvent annotation.
								"""
								.formatted(cls));
			}
		}
	}

	/**
	 * Verify that no superclass or interface of the registered listener declares a
	 * {@code @SubscribeEvent} method.
	 */
	private static void checkSupertypes(Class<?> registeredType, @Nullable Class<?> type) {
		// Interfaces have no superclass, so recursion ends at null for them and at Object for
		// classes.
		if (type == null || type == Object.class) {
			return;
		}
		// The registered type's own methods are allowed. Only its supertypes are checked.
		if (type != registeredType) {
			for (var method : type.getDeclaredMethods()) {
				if (method.isAnnotationPresent(SubscribeEvent.class)) {
					throw new IllegalArgumentException(
							"""
									Attempting to register a listener object of type %s,
									however its supertype %s has a @SubscribeEvent method: %s.
									This is not allowed! Only the listener object can have @SubscribeEvent methods.
									"""
									.formatted(
											registeredType,
											type,
											method));
				}
			}
		}
		checkSupertypes(registeredType, type.getSuperclass());
		for (Class<?> t : type.getInterfaces()) {
			checkSupertypes(registeredType, t);
		}
	}

	/**
	 * Registers a listener whose event type is the listener method's single parameter and whose
	 * priority and receiveCanceled are taken from the SubscribeEvent annotation.
	 */
	private void registerListener(Object target, Method method, Class<?> ownerClass) {
		var parameterTypes = method.getParameterTypes();
		if (parameterTypes.length != 1) {
			throw new IllegalArgumentException(
					"Method " + method
							+ " has @SubscribeEvent annotation. It has "
							+ parameterTypes.length + " arguments, but event handler methods require a single argument only.");
		}
		@SuppressWarnings("unchecked")
		var eventType = (Class<Event>) parameterTypes[0];
		if (!Event.class.isAssignableFrom(eventType)) {
			throw new IllegalArgumentException("Method " + method + " has @SubscribeEvent annotation, but takes an argument that is not an Event subtype : "
					+ eventType);
		}
		var info = method.getAnnotation(SubscribeEvent.class);
		final EventListener invoker = new SubscribeEventListener(target, method).getWithoutCheck();
		var consumer = new Consumer<Event>() {
			@Override
			public void accept(Event event) {
				invoker.invoke(event);
			}

			@Override
			public String toString() {
				return invoker.toString();
			}
		};
		// Owner class is the declaring class for a static method, or the registered class
		// otherwise. It decides which mod's views the listener runs under.
		final var wrapper = new Wrapper<>(consumer, ownerClass, info.receiveCanceled(), method);
		// Register the wrapper on the delegate bus.
		delegate.addListener(info.priority(), info.receiveCanceled(), eventType, wrapper);
		wrappers.computeIfAbsent(target, k -> new CopyOnWriteArrayList<Wrapper<?>>()).add(wrapper);
	}

	@Override
	public void unregister(Object target) {
		// Targets not registered through this bus are passed on to the delegate unchanged.
		var registered = wrappers.remove(target);
		if (registered == null) {
			delegate.unregister(target);
			return;
		}
		for (Wrapper<?> wrapper : registered) {
			delegate.unregister(wrapper);
		}
	}

	// Post
	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> T post(T event) {
		// The memo is released in finally so a throwing listener cannot leave this post's answers
		// for the next post. A nested post rebinds the memo. The outer post then recomputes its
		// answers on its next lookup.
		try {
			return (T) delegate.post(event);
		} finally {
			MEMO.get().release(event);
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	public <T extends Event> T post(EventPriority phase, T event) {
		try {
			return (T) delegate.post(phase, event);
		} finally {
			MEMO.get().release(event);
		}
	}

	@Override
	public void start() {
		delegate.start();
	}

	/**
	 * Runs a listener once per view of its owning mod when the event's living entity wears a
	 * fusion, each run pinned to that mod and view.
	 */
	static <T extends Event> void dispatch(
			Class<?> ownerClass,
			boolean receiveCanceled,
			T event,
			Consumer<T> consumer) {
		// Tooltip events always run once. The fusion check comes last so the memo is only touched
		// for living entity events.
		if (event instanceof EntityEvent entityEvent
				&& entityEvent.getEntity() instanceof LivingEntity entity
				&& !(event instanceof ItemTooltipEvent)
				&& MEMO.get().wearsFusion(event, entity)) {
			var owner = CallerResolver.modIdFor(ownerClass);
			if (owner == null || owner.equals(OWN_MOD_ID)) {
				// Listeners without an owning mod, or our own, run once.
				consumer.accept(event);
				return;
			}
			var pin = ViewPin.current();
			// A listener reached while this mod's pin is already set runs once. Otherwise nested
			// dispatch would multiply runs, for example 3 views times 3 views giving 9.
			if (pin != null && pin.modId().equals(owner)) {
				// Already running under this mod's pin: run once.
				consumer.accept(event);
				return;
			}
			if (SoldavanConfig.multiViewOptOut().contains(owner)) {
				// Opt-out
				consumer.accept(event);
				return;
			}
			int views = MEMO.get().viewCount(event, entity, owner);
			// Zero or one view still runs the listener once, without a pin.
			if (views <= 1) {
				consumer.accept(event);
				return;
			}
			// View 0 always runs, so only cancellation by an earlier view stops the loop. With 3
			// views, if view 0 cancels, views 1 and 2 are skipped.
			for (int view = 0; view < views; view++) {
				// Once the event is canceled, later views are skipped unless the listener
				// receives canceled events.
				if (view > 0 && !receiveCanceled
						&& event instanceof ICancellableEvent c && c.isCanceled())
					return;
				ViewPin.run(owner, view, () -> consumer.accept(event));
			}
		} else
			consumer.accept(event);
	}

	/**
	 * The per-post memo, bound to a single event instance on this thread: whether the entity wears
	 * a fusion, and how many views each mod gets, are computed once and shared by the whole dispatch.
	 */
	private static final ThreadLocal<ViewCountMemo> MEMO = ThreadLocal.withInitial(ViewCountMemo::new);

	/**
	 * Whether no post's answers are still memoized on this thread.
	 */
	public static boolean memoIsEmpty() {
		var memo = MEMO.get();
		// The wearsFusion flag is not checked, because select recomputes it on every rebind.
		return memo.event == null && memo.entity == null && memo.counts.isEmpty();
	}

	/** One post's memoized answers, keyed to the live event instance. */
	private static final class ViewCountMemo {
		private @Nullable Event event;
		private @Nullable LivingEntity entity;
		private boolean wearsFusion;
		private final Map<String, Integer> counts = new HashMap<>();

		/** Rebinds the memo when a post with a different event or entity begins. */
		private void select(Event event, LivingEntity entity) {
			// Identity comparison: the same event with another entity also rebinds and recomputes
			// everything.
			if (this.event != event || this.entity != entity) {
				this.event = event;
				this.entity = entity;
				wearsFusion = SmartSlots.wearsFusion(entity);
				counts.clear();
			}
		}

		boolean wearsFusion(Event event, LivingEntity entity) {
			select(event, entity);
			return wearsFusion;
		}

		/** Drops the answers of a post that is ending, so nothing leaks to the next post. */
		void release(Event event) {
			// Only the post that bound the memo clears it. A release for any other event leaves
			// the memo alone.
			if (this.event == event) {
				this.event = null;
				entity = null;
				counts.clear();
			}
		}

		int viewCount(Event event, LivingEntity entity, String owner) {
			select(event, entity);
			var count = counts.get(owner);
			// Each mod's count is computed at most once per post, however many of its listeners
			// run.
			if (count == null) {
				count = SmartSlots.viewCount(entity, owner);
				counts.put(owner, count);
			}
			return count;
		}
	}

	/**
	 * The wrapper placed around every registered listener so that each event goes through
	 * {@link MultiViewBus#dispatch}.
	 */
	private static final class Wrapper<T extends Event> implements Consumer<T> {
		private final Consumer<T> consumer;
		private final Class<?> ownerClass;
		private final boolean receiveCanceled;
		/**
		 * Used only by toString.
		 */
		private final Object label;

		Wrapper(Consumer<T> consumer, Class<?> ownerClass, boolean receiveCanceled, Object label) {
			this.consumer = consumer;
			this.ownerClass = ownerClass;
			this.receiveCanceled = receiveCanceled;
			this.label = label;
		}

		@Override
		public void accept(T event) {
			MultiViewBus.dispatch(ownerClass, receiveCanceled, event, consumer);
		}

		@Override
		public String toString() {
			return label.toString();
		}
	}
}
