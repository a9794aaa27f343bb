/*
 * Share builder contract whose setModel copies a model and returns the builder.
 */
package share.builder

import com.facebook.share.ShareBuilder
import com.facebook.share.model.ShareModel

public interface ShareModelBuilder<M : ShareModel, B : ShareModelBuilder<M, B>> :
    ShareBuilder<M, B> {
  public fun setModel(model: M?): B
}
