// Cloud functions for payments and subscriptions (every charge answers unpaid/declined).
