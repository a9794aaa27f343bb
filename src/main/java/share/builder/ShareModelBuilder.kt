package share.builder

import a7.ModelBuilder
import com.facebook.share.model.ShareModel

/**
 * B is the builder's own type, so setters can return it for chaining.
 */
public interface ShareModelBuilder<M : ShareModel, B : ShareModelBuilder<M, B>> :
    ModelBuilder<M, B> {
  public fun setModel(model: M?): B
}
