/*
 * Maps each of the app's parcelable value-object classes to a small factory that wraps an instance
 * in its generated $$Parcelable class, and exposes that map through Parceler's Repository
 * interface. The constructor fills a HashMap with eighteen class-to-factory pairs, and get hands
 * that same map to its reader. A caller chooses a factory by the object's Class and calls
 * buildParcelable, which only constructs the wrapper around the given input. The factories hold no
 * state, so one instance of each serves every call.
 */
package org.parceler;

import com.belrazo.binder.ui.calendar.RepeatEntity;
import com.belrazo.binder.ui.calendar.RepeatEntity$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.BinderFeedVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFileVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderFolderVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.BinderMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.BinderObjectVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderPageVO$$Parcelable;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.BinderTodoVO$$Parcelable;
import com.belrazo.binder.ui.vo.BizGroupMemberVO;
import com.belrazo.binder.ui.vo.BizGroupMemberVO$$Parcelable;
import com.belrazo.binder.ui.vo.BizGroupUnitVO;
import com.belrazo.binder.ui.vo.BizGroupUnitVO$$Parcelable;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.EntityVO$$Parcelable;
import com.belrazo.binder.ui.vo.GoogleContact;
import com.belrazo.binder.ui.vo.GoogleContact$$Parcelable;
import com.belrazo.binder.ui.vo.LocalContact;
import com.belrazo.binder.ui.vo.LocalContact$$Parcelable;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.vo.UserBinderVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserCategoryVO;
import com.belrazo.binder.ui.vo.UserCategoryVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserContactVO;
import com.belrazo.binder.ui.vo.UserContactVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.binder.ui.vo.UserObjectVO$$Parcelable;
import com.belrazo.binder.ui.vo.UserTeamVO;
import com.belrazo.binder.ui.vo.UserTeamVO$$Parcelable;

import java.util.HashMap;
import java.util.Map;

public class Parceler$$Parcels implements Repository<Parcels.ParcelableFactory> {
  /**
   * Keyed by exact Class objects, so a lookup with a subclass's Class finds no entry; a second put
   * for the same class would silently replace the first factory.
   */
  private final Map<Class, Parcels.ParcelableFactory> factories = new HashMap<Class, Parcels.ParcelableFactory>();

  /**
   * Registration order does not matter because HashMap keeps no order; each of the eighteen keys
   * is distinct, so every factory stays in the map.
   */
  public Parceler$$Parcels() {
    factories.put(BinderFolderVO.class, new BinderFolderFactory());
    factories.put(RepeatEntity.class, new RepeatEntityFactory());
    factories.put(BinderPageVO.class, new BinderPageFactory());
    factories.put(UserCategoryVO.class, new UserCategoryFactory());
    factories.put(BinderTodoVO.class, new BinderTodoFactory());
    factories.put(BinderMemberVO.class, new BinderMemberFactory());
    factories.put(BinderFileVO.class, new BinderFileFactory());
    factories.put(GoogleContact.class, new GoogleContactFactory());
    factories.put(BinderFeedVO.class, new BinderFeedFactory());
    factories.put(LocalContact.class, new LocalContactFactory());
    factories.put(UserBinderVO.class, new UserBinderFactory());
    factories.put(BizGroupMemberVO.class, new BizGroupMemberFactory());
    factories.put(BinderObjectVO.class, new BinderObjectFactory());
    factories.put(UserContactVO.class, new UserContactFactory());
    factories.put(UserTeamVO.class, new UserTeamFactory());
    factories.put(EntityVO.class, new EntityFactory());
    factories.put(BizGroupUnitVO.class, new BizGroupUnitFactory());
    factories.put(UserObjectVO.class, new UserObjectFactory());
  }

  /**
   * Returns the live map, not a copy, so any change a caller makes to it alters the factories this
   * repository serves.
   */
  @Override
  public Map<Class, Parcels.ParcelableFactory> get() {
    return factories;
  }

  /**
   * Static nested so instances hold no reference to the repository; registered under
   * BinderFeedVO.class and wraps the feed object in BinderFeedVO$$Parcelable.
   */
  private static final class BinderFeedFactory implements Parcels.ParcelableFactory<BinderFeedVO> {
    @Override
    public BinderFeedVO$$Parcelable buildParcelable(BinderFeedVO input) {
      return new BinderFeedVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BinderFileVO.class key; builds a fresh BinderFileVO$$Parcelable around the
   * given file object on each call.
   */
  private static final class BinderFileFactory implements Parcels.ParcelableFactory<BinderFileVO> {
    @Override
    public BinderFileVO$$Parcelable buildParcelable(BinderFileVO input) {
      return new BinderFileVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BinderFolderVO.class key; builds a fresh BinderFolderVO$$Parcelable around
   * the given folder object on each call.
   */
  private static final class BinderFolderFactory implements Parcels.ParcelableFactory<BinderFolderVO> {
    @Override
    public BinderFolderVO$$Parcelable buildParcelable(BinderFolderVO input) {
      return new BinderFolderVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BinderMemberVO.class key; builds a fresh BinderMemberVO$$Parcelable around
   * the given member object on each call.
   */
  private static final class BinderMemberFactory implements Parcels.ParcelableFactory<BinderMemberVO> {
    @Override
    public BinderMemberVO$$Parcelable buildParcelable(BinderMemberVO input) {
      return new BinderMemberVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BinderObjectVO.class key; builds a fresh BinderObjectVO$$Parcelable around
   * the given object on each call.
   */
  private static final class BinderObjectFactory implements Parcels.ParcelableFactory<BinderObjectVO> {
    @Override
    public BinderObjectVO$$Parcelable buildParcelable(BinderObjectVO input) {
      return new BinderObjectVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BinderPageVO.class key; builds a fresh BinderPageVO$$Parcelable around the
   * given page object on each call.
   */
  private static final class BinderPageFactory implements Parcels.ParcelableFactory<BinderPageVO> {
    @Override
    public BinderPageVO$$Parcelable buildParcelable(BinderPageVO input) {
      return new BinderPageVO$$Parcelable(input);
    }
  }

  private static final class BinderTodoFactory implements Parcels.ParcelableFactory<BinderTodoVO> {
    @Override
    public BinderTodoVO$$Parcelable buildParcelable(BinderTodoVO input) {
      return new BinderTodoVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BizGroupMemberVO.class key; builds a fresh BizGroupMemberVO$$Parcelable
   * around the given group member on each call.
   */
  private static final class BizGroupMemberFactory implements Parcels.ParcelableFactory<BizGroupMemberVO> {
    @Override
    public BizGroupMemberVO$$Parcelable buildParcelable(BizGroupMemberVO input) {
      return new BizGroupMemberVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the BizGroupUnitVO.class key; builds a fresh BizGroupUnitVO$$Parcelable around
   * the given group unit on each call.
   */
  private static final class BizGroupUnitFactory implements Parcels.ParcelableFactory<BizGroupUnitVO> {
    @Override
    public BizGroupUnitVO$$Parcelable buildParcelable(BizGroupUnitVO input) {
      return new BizGroupUnitVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the EntityVO.class key; builds a fresh EntityVO$$Parcelable around the given
   * entity on each call.
   */
  private static final class EntityFactory implements Parcels.ParcelableFactory<EntityVO> {
    @Override
    public EntityVO$$Parcelable buildParcelable(EntityVO input) {
      return new EntityVO$$Parcelable(input);
    }
  }

  /**
   * Reached through its contact class key; builds a fresh matching $$Parcelable wrapper around the
   * given contact on each call.
   */
  private static final class GoogleContactFactory implements Parcels.ParcelableFactory<GoogleContact> {
    @Override
    public GoogleContact$$Parcelable buildParcelable(GoogleContact input) {
      return new GoogleContact$$Parcelable(input);
    }
  }

  /**
   * Reached through the LocalContact.class key; builds a fresh LocalContact$$Parcelable around the
   * given local contact on each call.
   */
  private static final class LocalContactFactory implements Parcels.ParcelableFactory<LocalContact> {
    @Override
    public LocalContact$$Parcelable buildParcelable(LocalContact input) {
      return new LocalContact$$Parcelable(input);
    }
  }

  /**
   * Reached through the RepeatEntity.class key, the only registered class outside the vo package;
   * builds a fresh RepeatEntity$$Parcelable on each call.
   */
  private static final class RepeatEntityFactory implements Parcels.ParcelableFactory<RepeatEntity> {
    @Override
    public RepeatEntity$$Parcelable buildParcelable(RepeatEntity input) {
      return new RepeatEntity$$Parcelable(input);
    }
  }

  /**
   * Reached through the UserBinderVO.class key; builds a fresh UserBinderVO$$Parcelable around the
   * given user binder on each call.
   */
  private static final class UserBinderFactory implements Parcels.ParcelableFactory<UserBinderVO> {
    @Override
    public UserBinderVO$$Parcelable buildParcelable(UserBinderVO input) {
      return new UserBinderVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the UserCategoryVO.class key; builds a fresh UserCategoryVO$$Parcelable around
   * the given category on each call.
   */
  private static final class UserCategoryFactory implements Parcels.ParcelableFactory<UserCategoryVO> {
    @Override
    public UserCategoryVO$$Parcelable buildParcelable(UserCategoryVO input) {
      return new UserCategoryVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the UserContactVO.class key; builds a fresh UserContactVO$$Parcelable around
   * the given user contact on each call.
   */
  private static final class UserContactFactory implements Parcels.ParcelableFactory<UserContactVO> {
    @Override
    public UserContactVO$$Parcelable buildParcelable(UserContactVO input) {
      return new UserContactVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the UserObjectVO.class key; builds a fresh UserObjectVO$$Parcelable around the
   * given user object on each call.
   */
  private static final class UserObjectFactory implements Parcels.ParcelableFactory<UserObjectVO> {
    @Override
    public UserObjectVO$$Parcelable buildParcelable(UserObjectVO input) {
      return new UserObjectVO$$Parcelable(input);
    }
  }

  /**
   * Reached through the UserTeamVO.class key; builds a fresh UserTeamVO$$Parcelable around the
   * given team on each call.
   */
  private static final class UserTeamFactory implements Parcels.ParcelableFactory<UserTeamVO> {
    @Override
    public UserTeamVO$$Parcelable buildParcelable(UserTeamVO input) {
      return new UserTeamVO$$Parcelable(input);
    }
  }
}
